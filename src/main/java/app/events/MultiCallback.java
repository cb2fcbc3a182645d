/*
 * Supplies behaviour for many unrelated callers through one class: the constructor stores an
 * integer kind in `a` and an owner object in `b`. Each interface method either switches on that
 * kind or always uses a single branch, and it casts `b` (and its argument) to the type that branch
 * expects. The reactive function branches (`apply`) build or transform `Single`, `Completable` and
 * `Observable` chains, and `onResult` completes pending work once a result or error arrives. `run`
 * performs UI and file actions, `subscribe` waits for a placeholder animation, and `onLoaded`
 * fills in-app purchase buttons. A caller must pair each kind with the owner type and the
 * interface method that branch is written for, or the casts throw `ClassCastException`.
 */
package app.events;

import app.adapters.BackgroundCallable;
import app.adapters.FrameStripAdapter;
import app.adapters.TaskCallable;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import app.boards.AppServices;
import app.boards.BoardsManager;
import app.boards.ColoringPresetsRepository;
import app.boards.CommonPreferences;
import app.boards.DeviceStateRepository;
import app.boards.ResultCallback;

import app.bootstrap.App;

import app.callbacks.ActionRunnable;
import app.callbacks.ClickDispatcher3;
import app.callbacks.MultiActionClickListener2;
import app.callbacks.NavigationClickListener2;
import app.callbacks.PendingCloseTask;

import app.sandbox.client.Callback;
import app.sandbox.client.SandboxClient;

import app.core.DeferredAction;
import app.core.FunctionAdapter;
import core.PendingAction;
import app.core.UiTaskRunnable;

import app.dialog.BoardContext;

import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.BoardDetailFragment;
import app.animation.fragments.GameBoardFragment;
import app.animation.fragments.HintFragment;

import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFlatMapCompletable;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;



import app.palette.PaletteController;

import promo.CachedFileFetcher;
import promo.LargeFileFetcher;
import promo.TitleImageSaver;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.api.models.StateTransferModel;
import sandbox.art.sandbox.api.models.SuggestedModel;
import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.CachedBoardList;

import app.store.BoardStorage;

import app.board.transition.SecretCardHolder;

import app.ui.LocalizedTextResolver;

import app.video.VideoExporter;

import app.boards3.PlaceholderImage;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.mappers.BoardMapper;

public final class MultiCallback implements EventStore2.EventListener, io.reactivex.functions.Action, org.solovyev.android.checkout.Inventory.Callback, ResultCallback, io.reactivex.CompletableOnSubscribe, androidx.lifecycle.Observer, PaletteController.OnSelectListener, io.reactivex.functions.Function
{
    /**
     * Branch selector read by `apply`, `a` (through `onResult`) and `run`; `subscribe`,
     * `onSelected`, `h` and `onLoaded` ignore it and always use their single behaviour.
     */
    public final int a;
    /**
     * Owner object whose concrete type depends on `a`; every branch casts it before use, so it is
     * never used untyped.
     */
    public final Object b;

    public MultiCallback(final Object owner, final int kind) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final Object apply(final Object o) {
        final int kind = this.a;
        // Kinds not listed here fall to the `default` branch, which treats `b` as a
        // `BoardsManager` and `o` as a list of boards.
        switch (kind) {
            case 24: {
                final DeviceStateRepository deviceStateRepository = (DeviceStateRepository)this.b;
                final String s = (String)o;
                // Requests the API client, downloads the file named by `s` through
                // `CachedFileFetcher`, then flat-maps the result into a `Completable` that
                // `TitleImageSaver` builds to store the title image for this repository.
                return new SingleFlatMapCompletable(new SingleFlatMap(deviceStateRepository.apiClient.getApi(), new CachedFileFetcher(s, 3)), new TitleImageSaver(deviceStateRepository, 1));
            }
            case 23: {
                final ColoringPresetsRepository coloringPresetsRepository = (ColoringPresetsRepository)this.b;
                final androidx.core.util.Pair pair = (androidx.core.util.Pair)o;
                final String name = (String)pair.first;
                // The pair carries the preset name in `first` and the image file in `second`; the
                // save result is turned into an `Observable` so it fits an observable chain.
                return coloringPresetsRepository.saveImage((File)pair.second, name).toObservable();
            }
            case 22: {
                final String s = (String)this.b;
                return ((SandboxRestrictedAPI)o).getCollectionTemplates(s);
            }
            case 21: {
                final BoardsRepository boardsRepository = (BoardsRepository)this.b;
                final CachedBoardList list = (CachedBoardList)o;
                final ArrayList<Board> list2 = new ArrayList<Board>();
                final Iterator<BoardLiteModel> iterator = list.items.iterator();
                while (iterator.hasNext()) {
                    final BoardLiteModel boardLiteModel = iterator.next();
                    // List entries carry remote ids, so each is mapped to a local id before the
                    // storage lookup.
                    final String b = boardsRepository.resolveBoardId(boardLiteModel.getId());
                    Board q;
                    // boards missing from the local storage are built from the cached list entry
                    if ((q = boardsRepository.findBoard(b)) == null) {
                        q = BoardMapper.toBoard(boardLiteModel);
                    }
                    list2.add(q);
                }
                // Keeps the list order, the paging cursor, the source and the meta of the cached
                // list, and marks the source as `CACHE_OFFLINE` so callers can tell these boards
                // did not come from the network.
                return new BoardRepository(list2, list.nextCursor, BoardsRepository.BoardListsSourceType.CACHE_OFFLINE, list.src, list.meta);
            }
            case 19: {
                final ContentImporter contentImporter = (ContentImporter)this.b;
                final StateTransferModel model = (StateTransferModel)o;
                // The API call is subscribed on the I/O scheduler; the binary at `binaryUrl` is
                // fetched with the API, and the importer's kind-13 callback turns the download
                // into the `Completable` that finishes the import.
                return new SingleFlatMapCompletable(new SingleFlatMap(contentImporter.api.subscribeOn(Schedulers.io()), new LargeFileFetcher(model.binaryUrl)), new app.core.MultiCallback(contentImporter, 13));
            }
            case 18: {
                final ContentExporter contentExporter = (ContentExporter)this.b;
                // Runs the export callable lazily for the given string, and on error switches to
                // the fallback observable chosen by `FunctionAdapter(8)` instead of failing the
                // stream.
                return new io.reactivex.internal.operators.observable.ObservableOnErrorNext(new io.reactivex.internal.operators.observable.ObservableFromCallable(new BackgroundCallable(1, contentExporter, (String)o)), new FunctionAdapter(8), false);
            }
            case 15: {
                final FrameStripAdapter.FrameViewHolder frameViewHolder = (FrameStripAdapter.FrameViewHolder)this.b;
                final AnimatedFrame animatedFrame = (AnimatedFrame)o;
                final List<Board.PaletteColor> palette = frameViewHolder.adapter.board.getPalette();
                final TaskCallable taskCallable = new TaskCallable(0, animatedFrame, palette);
                // The frame is rendered against the board's palette on the computation scheduler,
                // and the result is delivered on the main thread so views can use it directly.
                return new io.reactivex.internal.operators.single.SingleFromCallable<>(taskCallable).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
            }
            case 0: {
                final Map map = (Map)this.b;
                final Cursor cursor = (Cursor)o;
                // Groups rows by the long in column 0: each key maps to a set of entries built
                // from columns 1 and 2, and a set is created the first time a key is seen. The map
                // is filled in place and nothing is returned.
                while (cursor.moveToNext()) {
                    final long long1 = cursor.getLong(0);
                    Set set;
                    if ((set = (Set)map.get(long1)) == null) {
                        set = new HashSet();
                        map.put(long1, set);
                    }
                    set.add(new EventStore2.EventEntry(cursor.getString(1), cursor.getString(2)));
                }
                return null;
            }
            default: {
                final BoardsManager boardsManager = (BoardsManager)this.b;
                final List list = (List)o;
                Completable completable;
                // only an untouched initial empty board gets removed
                for (final Board board : (List<Board>)list) {
                    // Returns on the first match, so at most one board is deleted per call even if
                    // several qualify.
                    if (board.hasProperty(Board.Property.INITIAL_EMPTY_BOARD) && board.getStat().getNonZeroPixelsColored() == 0) {
                        completable = boardsManager.deleteBoardRecords(board.getId());
                        return completable;
                    }
                }
                // With no qualifying board the empty completable finishes at once, so the chain
                // goes on without deleting anything.
                completable = io.reactivex.internal.operators.completable.CompletableEmpty.INSTANCE;
                return completable;
            }
        }
    }

    @Override
    public final void subscribe(final CompletableEmitter emitter) {
        final BaseGameFragment baseGameFragment = (BaseGameFragment)this.b;
        final PlaceholderImage r = baseGameFragment.placeholder;
        boolean b = true;
        // Visibility 0 is `View.VISIBLE`: a missing or non-visible placeholder counts as already
        // hidden.
        if (r == null || r.imageView.getVisibility() != 0) {
            b = false;
        }
        final int n = 3;
        if (b) {
            final PlaceholderImage r2 = baseGameFragment.placeholder;
            final UiTaskRunnable uiTaskRunnable = new UiTaskRunnable(n, baseGameFragment, emitter);
            if (r2.imageView.getAnimation() == null) {
                uiTaskRunnable.run();
            }
            else {
                // let the running animation finish its cycle before completing
                r2.onEndAction = uiTaskRunnable;
                int repeatCount;
                // The new repeat count depends on the parity of the placeholder's stored count: an
                // odd stored count sets 2, an even one sets 3. Completion then waits for
                // `onEndAction`.
                if (r2.repeatCount % 2 != 0) {
                    repeatCount = 2;
                }
                else {
                    repeatCount = n;
                }
                r2.animation.setRepeatCount(repeatCount);
            }
        }
        else {
            // Cancels any pending show of the placeholder first, so it cannot reappear after being
            // hidden, then completes the emitter at once.
            baseGameFragment.mainHandler.removeCallbacks(baseGameFragment.placeholderRunnable);
            baseGameFragment.hidePlaceholder();
            emitter.onComplete();
        }
    }

    @Override
    public final void onResult(final Throwable t, final Object o) {
        a(t, o);
    }

    public final void a(final Throwable t, final Object o) {
        final int kind = this.a;
        switch (kind) {
            case 16: {
                final SandboxClient sandboxClient = (SandboxClient)this.b;
                final Account account = (Account)o;
                Callback<SandboxRestrictedAPI> callback;
                // Drains every callback queued during initialisation, giving each one the
                // restricted API on success or the same error on failure.
                while ((callback = sandboxClient.pendingCallbacks.poll()) != null) {
                    if (t == null) {
                        callback.onComplete(null, sandboxClient.getRestrictedApi(account));
                    }
                    else {
                        callback.onComplete(t, null);
                    }
                }
                // Cleared only after the queue is empty, so a later request starts a new
                // initialisation instead of waiting on this one.
                sandboxClient.initializing.set(false);
                return;
            }
            case 9: {
                final RecordFragment recordFragment = (RecordFragment)this.b;
                final Board board = (Board)o;
                if (t == null && board != null) {
                    // Errors and null boards are ignored; the loaded board is handed over through
                    // the preview view's message queue, so `onBoardLoaded` runs on the UI thread.
                    recordFragment.previewView.post(() -> recordFragment.onBoardLoaded(board));
                }
                return;
            }
            case 4: {
                final MainScreenActivity mainScreenActivity = (MainScreenActivity)this.b;
                final SuggestedModel suggestedModel = (SuggestedModel)o;
                if (TextUtils.isEmpty(mainScreenActivity.getOpenedBoardId())) {
                    // The suggestion is shown only while no board is open; the check runs before
                    // the lock is taken, and the lock covers only the posting to the UI thread.
                    synchronized (mainScreenActivity) {
                        mainScreenActivity.runOnUiThread(new ActionRunnable(0, mainScreenActivity, suggestedModel));
                    }
                }
                return;
            }
            default: {
                final io.reactivex.MaybeEmitter singleEmitter = (io.reactivex.MaybeEmitter)this.b;
                final BoardRepository boardRepository = (BoardRepository)o;
                if (t == null) {
                    singleEmitter.onSuccess(boardRepository);
                }
                else {
                    // The original throwable is not passed on; subscribers always see this fixed
                    // repository exception.
                    singleEmitter.onError(new BoardsRepositoryException("Can't load boards from cache"));
                }
            }
        }
    }

    @Override
    public final void onSelected(final int index) {
        final BaseGameFragment fragment = (BoardDetailFragment)this.b;
        // The selected palette index is passed unchanged as the region to highlight.
        fragment.gameView.controller.highlightRegion(index);
    }

    @Override
    public final void run() {
        final int kind = this.a;
        switch (kind) {
            case 14: {
                final SecretCardHolder f = (SecretCardHolder)this.b;
                // Schedules kind 6 of `DeferredAction` on the holder's main handler 700 ms later
                // instead of running it now.
                f.mainHandler.postDelayed(new DeferredAction(f, 6), 700L);
                return;
            }
            case 12: {
                // The secret screen's card transition and board fetch are done: its panels show
                // and the load goes on (as after a failed transition, CallbackDispatcher 9).
                final GameBoardFragment m = (GameBoardFragment)this.b;
                m.slidingLayout.setAlpha(1.0f);
                m.controlsLayout.setAlpha(1.0f);
                m.loadBoard();
                return;
            }
            case 8: {
                ((PendingAction)this.b).perform();
                return;
            }
            case 6: {
                final List<String> boardIds = ((BoardContext)this.b).board.getBoardIds();
                // After reversing, the last board id gets the current time and each earlier one a
                // second less. For example, ids [a, b, c] stamp c at now, b at now-1000 and a at
                // now-2000, so sorting by newest first gives back a, b, c.
                Collections.reverse(boardIds);
                long currentTimeMillis = System.currentTimeMillis();
                // stamp the boards one second apart so that their order is kept by modification time
                for (final String s2 : boardIds) {
                    final BoardStorage boardStorage = AppServices.getBoardsRepository(App.getContext());
                    final File file = new File(boardStorage.boardDir(s2), "meta.json");
                    if (file.exists()) {
                        file.setLastModified(currentTimeMillis);
                    }
                    currentTimeMillis -= 1000L;
                }
                return;
            }
            case 5: {
                ((PopupDone)this.b).dismiss();
                return;
            }
            case 2: {
                final ImageEditorActivity imageEditorActivity = (ImageEditorActivity)this.b;
                // Removes every pending callback and message from the activity's handler, so
                // nothing scheduled earlier runs after the progress view is hidden.
                imageEditorActivity.handler.removeCallbacksAndMessages(null);
                final ValueAnimator w = imageEditorActivity.animator;
                if (w != null) {
                    w.end();
                }
                imageEditorActivity.binding.progressView.setVisibility(View.GONE);
                return;
            }
            case 1: {
                final CongratulationsActivity congratulationsActivity = (CongratulationsActivity)this.b;
                final Uri fromFile = Uri.fromFile(congratulationsActivity.resultFile);
                final com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder draweeBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
                draweeBuilder.setOldController(null);
                draweeBuilder.setUri(fromFile);
                draweeBuilder.setAutoPlayAnimations(true);
                final com.facebook.drawee.interfaces.DraweeController a2 = draweeBuilder.build();
                congratulationsActivity.binding.preview.setController(a2);
                final VideoExporter videoExporter = congratulationsActivity.videoExporter = new VideoExporter();
                try {
                    // If starting the export throws, the exporter field is reset to null, so later
                    // code sees no exporter rather than a half-started one.
                    videoExporter.startFromFile(congratulationsActivity, congratulationsActivity.resultFile);
                }
                catch (Exception e) {
                    congratulationsActivity.videoExporter = null;
                }
                congratulationsActivity.closeTask = new PendingCloseTask(congratulationsActivity);
                // The close task is kept on the activity so it can be reached later, and a new
                // `Timer` runs it one second after the preview starts.
                new Timer().schedule(congratulationsActivity.closeTask, 1000L);
                congratulationsActivity.started = true;
                return;
            }
            default: {
                // The preference defaults to true when never written; it is set to false only when
                // it is still true and the cache store reports the first coloring as not finished.
                if (CommonPreferences.getInstance().preferences.getBoolean("PURCHASE_SCREEN_FOR_FIRST_TIME", true) && !AppServices.getCacheStore(App.getContext()).isFirstColoringFinished()) {
                    CommonPreferences.getInstance().preferences.edit().putBoolean("PURCHASE_SCREEN_FOR_FIRST_TIME", false).apply();
                }
            }
        }
    }

    @Override
    public final void onChanged(final Object o) {
        h(o);
    }

    public final void h(final Object o) {
        final HintFragment hintFragment = (HintFragment)this.b;
        final androidx.core.util.Pair pair = (androidx.core.util.Pair)o;
        if (pair != null) {
            final String id = (String)pair.first;
            final Boolean visible = (Boolean)pair.second;
            // Events for other boards are ignored, and a null pair changes nothing.
            if (Objects.equals(id, hintFragment.getArguments().getString("BOARD_ID"))) {
                // Stores the new visibility on the panel and uses the same value to choose between
                // `VISIBLE` and `GONE`.
                if (hintFragment.hintPanel.visible = visible) {
                    hintFragment.hintPanel.view.setVisibility(View.VISIBLE);
                }
                else {
                    hintFragment.hintPanel.view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void onLoaded(final org.solovyev.android.checkout.Inventory.Products products) {
        final InAppActivity b = (InAppActivity)this.b;
        org.solovyev.android.checkout.ProductTypes.ALL.contains("subs");
        final org.solovyev.android.checkout.Inventory.Product value = products.get("subs");
        b.subsProduct = value;
        final DeviceStateRepository cacheStore = AppServices.getCacheStore(App.getContext());
        cacheStore.ensureLoaded();
        final DeviceStateModel deviceState = cacheStore.deviceState;
        // Each of the three SKUs is handled on its own: a missing SKU leaves its button untouched,
        // and the week and month buttons do not depend on each other.
        final org.solovyev.android.checkout.Sku b2 = value.getSku("art.sandbox.sub.week.test");
        if (b2 != null) {
            b.binding.weekButton.setOnClickListener(new MultiActionClickListener2(b, 1));
            // The localized title gets the store's formatted price; when an unlimited-access offer
            // is active, the offer resolver then applies its own price text to the button.
            b.binding.weekButton.setText(String.format(b.getResources().getString(R.string.in_app_activity_action_week_title), new Object[] { b2.price }));
            if (LocalizedTextResolver.hasUnlimitedOffer(deviceState)) {
                b.offerResolver.applyOfferPrice(b.binding.weekButton, deviceState.getFeatures().getUnlimitedAccessOffer().getWeekButton(), b2.price);
                final DeviceStateModel.AccessOfferText weekTrial = deviceState.getFeatures().getUnlimitedAccessOffer().getWeekTrial();
                final LocalizedTextResolver b3 = b.offerResolver;
                final TextView e = b.binding.weekButton;
                final Map<String, String> text = weekTrial.getText();
                final int n = Color.parseColor("#B3FFFFFF");
                final String string = e.getText().toString();
                final String localizedText = b3.resolveLocalizedText(text);
                final SpannableString text2 = new SpannableString(string + "\n" + localizedText);
                // the trial note goes on a second, smaller and dimmed line
                if (!TextUtils.isEmpty(localizedText)) {
                    // The span starts after the newline. For example, a button text "Week 2$" of
                    // length 7 gives a span from 8 to the end, covering only the trial note.
                    final int n2 = string.length() + 1;
                    final int length = text2.length();
                    // 14 is in dp because the second argument is true.
                    text2.setSpan(new AbsoluteSizeSpan(14, true), n2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text2.setSpan(new ForegroundColorSpan(n), n2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    e.setText(text2, TextView.BufferType.SPANNABLE);
                }
            }
        }
        final org.solovyev.android.checkout.Sku b4 = value.getSku("art.sandbox.subs.month.test");
        if (b4 != null) {
            b.binding.monthButton.setOnClickListener(new NavigationClickListener2(b, 1));
            b.binding.monthButton.setText(String.format(b.getResources().getString(R.string.in_app_activity_action_month_title), new Object[] { b4.price }));
            if (LocalizedTextResolver.hasUnlimitedOffer(deviceState)) {
                b.offerResolver.applyOfferPrice(b.binding.monthButton, deviceState.getFeatures().getUnlimitedAccessOffer().getMonthButton(), b4.price);
            }
        }
        final org.solovyev.android.checkout.Sku b5 = value.getSku("art.sandbox.subs.year.test");
        if (b5 != null) {
            String string2 = "";
            if (b4 != null) {
                // twelve monthly payments, shown struck through next to the yearly price
                final org.solovyev.android.checkout.Sku.Price c = b4.detailedPrice;
                // Store prices are held in micro-units, so twelve months of 2,990,000 give
                // 35,880,000 / 1,000,000 = 35.88 in the monthly currency.
                final float n3 = c.amount * 12L / 1000000.0f;
                try {
                    final NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();
                    currencyInstance.setCurrency(Currency.getInstance(c.currency));
                    string2 = String.format(Locale.getDefault(), " (%s)", currencyInstance.format(n3));
                }
                catch (IllegalArgumentException ex) {
                    // unknown currency: no comparison price is shown
                }
            }
            final String format = String.format(b.getResources().getString(R.string.in_app_activity_action_year_title), new Object[] { b5.price });
            if (string2.length() > 0) {
                final String format2 = String.format("%s%s", format, string2);
                final SpannableStringBuilder text3 = new SpannableStringBuilder(format2);
                // Strikes out only the price inside " (…)": the +2 skips the space and opening
                // bracket, and the -1 leaves out the closing bracket. For example, with string2 "
                // ($35.88)" of length 9 and total length L, the span runs from L-7 to L-1,
                // covering "$35.88".
                text3.setSpan(new StrikethroughSpan(), text3.length() - string2.length() + 2, text3.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.binding.yearButton.setText(text3, TextView.BufferType.EDITABLE);
            }
            else {
                b.binding.yearButton.setText(format);
            }
            // The year button gets its listener whether or not the comparison price was built.
            b.binding.yearButton.setOnClickListener(new ClickDispatcher3(b, 1));
            if (LocalizedTextResolver.hasUnlimitedOffer(deviceState)) {
                b.offerResolver.applyOfferPrice(b.binding.yearButton, deviceState.getFeatures().getUnlimitedAccessOffer().getYearButton(), b5.price);
            }
        }
    }
}
