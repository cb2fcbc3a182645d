/*
 * Drives a board screen on top of BaseGameFragment: it reads the board id from its arguments,
 * loads the board through the repository, builds the editor and wires the buy button, the record
 * button and the colour picker. createBoardObservable chains prepareData into BoardOpenHandler,
 * drops the mapped value and then takes the result from ValueSupplier, doing the work off the main
 * thread and delivering it on it. activeBoard, previewHelper2 and channelType are shared state,
 * and the call order matters: bindViews must run before prepareBoard builds the offer presenter
 * from the bound views, and setupColorPicker, releaseViews and onPutPixelEvent then use that
 * presenter. Background loads for suggestions, campaigns and reloads are bound to ON_DESTROY, so
 * their results are dropped once the fragment is destroyed.
 */
package app.animation.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import app.boards.AppServices;
import app.boards.CommonPreferences;
import app.boards.SuggestionLoader;

import app.bootstrap.App;

import app.callbacks.ActionConsumer;
import app.callbacks.ClickThrottle;
import app.callbacks.ErrorDispatchConsumer;
import app.callbacks.MultiActionListener;
import app.callbacks.NavigationClickListener2;
import app.callbacks.ReportingConsumer;
import app.tasks.TaskCallback;

import app.adapters.TaskCallable;

import app.completable.CompletableToSingle;
import app.completable.SingleToCompletable;

import app.core.ConsumerAdapter;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import display.DisplayUtils;

import app.sandbox.boards.FullBoardEditor;
import app.sandbox.boards.BoardEditor;

import handlers.BoardOpenHandler;
import handlers.DrawCallback;

import listeners.ColorSelector2;

import loading.BoardLoadTask;
import loading.BoardLoader;

import offers.OfferHandler;

import promo.AnimationEndListener;
import promo.CampaignLoader;
import promo.OfferButtonPresenter;

import purchase.OfferResultHandler;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.fuseable.FuseToFlowable;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.flowable.FlowableOnErrorNext;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleToFlowable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.api.models.UserEventModel;
import sandbox.art.sandbox.events.PutPixelEvent;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.stats.BoardEvent;
import sandbox.art.sandbox.stats.StatsTracker;
import sandbox.art.sandbox.user_events.UserEventType;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import sandbox.art.sandbox.views.Waves;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.FlowableSubscribeProxy;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleObserveOn;


import compat.ColorUtils;

import userevent.UserEventTracker;

public abstract class BoardDetailFragment extends BaseGameFragment {

    /**
     * Set from the USER_EVENT_CHANNEL_TYPE argument in onViewCreated. While it is null,
     * initSoundPanel and onActivityResult send no user events.
     */
    public ChannelType channelType;
    /**
     * First condition of shouldShowPurchaseScreen. While it is false the purchase screen is never
     * offered, and showPurchaseIfNeeded saves the board instead.
     */
    public boolean showPurchaseOffer;

    /**
     * Bound in bindViews and nulled in clearViews. prepareBoard hands this button and the waves
     * view to OfferButtonPresenter, so it has to run between those two calls.
     */
    public Button purchaseButton;
    public Waves buyWaves;

    /**
     * Created in prepareBoard. releaseViews and setupColorPicker expect it to exist, so
     * prepareBoard must have run first; onPutPixelEvent skips its work while it is null.
     */
    public OfferButtonPresenter previewHelper2;
    public static final int FLAG_NONE = 0;
    /**
     * Assigned an OfferResultHandler in showPurchaseIfNeeded just before launchInAppPurchase.
     */
    public OfferHandler offerHandler;
    /**
     * The board that the editor, the draw callback and the suggestion lookup work on.
     * setupColorPicker and loadPurchaseInfo dereference it, so it must be set before they run.
     */
    public Board activeBoard;

    @Override
    public final Single createBoardObservable() {
        StatsTracker.track(getArguments().getString("BOARD_ID"), BoardEvent.ACTION.BOARD_OPENED);
        Single prepared = prepareData();
        BoardOpenHandler openHandler = new BoardOpenHandler(this, 4);
        SingleMap mapped = new SingleMap<>(prepared, openHandler);
        Completable completable = new SingleToCompletable<>(mapped).observeOn(Schedulers.computation());
        ValueSupplier resultSupplier = new ValueSupplier(this, 1);
        return new CompletableToSingle<>(completable, resultSupplier).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public BoardEditor createEditor() {
        // Builds the editor over activeBoard, using the repository and record store that
        // initServices set.
        return new FullBoardEditor(activeBoard, boardsRepository, boardDataSource, false);
    }

    @Override
    public void prepareBoard() {
        // Needs purchaseButton and buyWaves from bindViews as well as accountStore; if called
        // before bindViews, the presenter gets null views.
        previewHelper2 = new OfferButtonPresenter(purchaseButton, buyWaves, accountStore);
    }

    @Override
    public Single<Board> loadBoardSource() {
        // Loads the board named by the BOARD_ID argument. SharedBoardMapper is applied only when
        // the caller subscribes to the returned Single.
        SingleObserveOn loaded = boardsRepository.loadBoard(getArguments().getString("BOARD_ID"));
        SharedBoardMapper mapper = new SharedBoardMapper(this);
        return new SingleMap<>(loaded, mapper);
    }

    public RecordFragment createRecordFragment() {
        // Uses the board held by boardService, not activeBoard, so boardService must already hold
        // a loaded board.
        Board currentBoard = boardService.board;
        return RecordFragment.newInstance(currentBoard.getId(),
               false, currentBoard.isAnimated(),
               currentBoard.getPreviewGray(), channelType);
    }

    @Override
    public void bindViews(View v) {
        // super runs first, so the base views exist before the buy button, the waves view and the
        // record button are looked up under the same root.
        super.bindViews(v);
        purchaseButton = (Button) v.findViewById(R.id.button_buy);
        buyWaves = (Waves) v.findViewById(R.id.button_buy_waves);
        v.findViewById(R.id.to_record_button).setOnClickListener(new NavigationClickListener2(this, 5));
    }

    @Override
    public final void onSoundStateChanged(boolean soundEnabled) {
        // Before the game view is set up, either the view or its controller may be absent; the
        // sound state is then dropped, not stored.
        if (gameView != null && gameView.getGameController() != null) {
            gameView.getGameController().soundEnabled = soundEnabled;
        }
    }

    @Override
    public void initSoundPanel() {
        // Events go out only when the screen was opened with a channel type. A board that is both
        // started and complete sends both events, the started one first.
        if (channelType != null) {
            if (boardService.board.getStat().isStarted()) {
                UserEventTracker.sendEvent(boardService.board.getId(), new UserEventModel(), UserEventType.COLORING_STARTED, channelType);
            }
            if (boardService.isComplete()) {
                UserEventTracker.sendEvent(boardService.board.getId(), new UserEventModel(), UserEventType.COLORING_FINISHED, channelType);
            }
        }
    }

    @Override
    public void releaseViews() {
        // Both mode flags are cleared before the controller copies putPixelMode, so pixelPending
        // always ends false here.
        putPixelMode = false;
        isSoundLoading = false;
        previewHelper2.hide();
        // Detaches any DrawCallback that setupColorPicker attached.
        gameView.setOnDrawListener(null);
        gameView.getGameController().pixelPending = putPixelMode;
    }

    @Override
    public void setupColorPicker() {
        // In pixel-placing mode the palette stops taking touches, the offer presenter is shown and
        // a ColorSelector2 is installed; otherwise the presenter is hidden.
        if (putPixelMode) {
            paletteController.touchAllowed = false;
            paletteController.panelLayout.setTouchEnabled(false);
            previewHelper2.show();
            paletteController.selector = new ColorSelector2(this, 13);
        } else {
            previewHelper2.hide();
        }
        if (isSoundLoading) {
            // The draw callback is tied to activeBoard's id and is attached only while a sound is
            // loading.
            final DrawCallback drawCallback = new DrawCallback(6, this, activeBoard.getId());
            if (gameView != null) {
                gameView.setOnDrawListener(drawCallback);
            }
        }
        gameView.getGameController().pixelPending = putPixelMode;
        // This runs after the branch above, so in either mode the selector ends up a
        // SharedBoardMapper.
        paletteController.selector = new SharedBoardMapper(this);
        // Suggestion and offer data are fetched only for boards that allow the UI effect.
        if (activeBoard.canUseUIEffect()) {
            loadPurchaseInfo();
        }
    }

    @Override
    public void clearViews() {
        // super runs first; the two views bound in bindViews are then released.
        super.clearViews();
        purchaseButton = null;
        buyWaves = null;
    }

    public final boolean shouldShowPurchaseScreen() {
        // All six checks must pass. Because && stops at the first false, getContext() is tested
        // for null before the availability check uses it. The first-time preference defaults to
        // true when it was never written.
        return showPurchaseOffer
            && CommonPreferences.getInstance().preferences.getBoolean("PURCHASE_SCREEN_FOR_FIRST_TIME", true)
            && App.isFirstInstall()
            && getContext() != null
            && ColorUtils.isAvailable(getContext().getApplicationContext())
            && accountStore.isFirstColoringFinished();
    }

    public final void showPurchaseIfNeeded() {
        // Either opens the purchase flow or saves the board at once, never both; a board still
        // loading has nothing to save yet.
        if (shouldShowPurchaseScreen()) {
            offerHandler = new OfferResultHandler(this);
            launchInAppPurchase();
        } else if (boardService != null) {
            // MultiActionListener with code 6 is the same success callback that reloadBoard uses.
            boardService.save(new MultiActionListener(this, 6));
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // Read before super.onViewCreated, so anything the base class starts during view creation
        // already sees the channel type.
        channelType = (ChannelType) getArguments().getSerializable("USER_EVENT_CHANNEL_TYPE");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 702 with RESULT_OK and both extras present sends COLORING_PURCHASED.
        // The event uses the board id carried in the result, not the BOARD_ID argument.
        if (channelType != null && requestCode == 702
            && resultCode == Activity.RESULT_OK && data != null
            && data.hasExtra("PURCHASE_MODEL")
            && data.hasExtra("target_board_id")) {
            String targetBoardId = data.getStringExtra("target_board_id");
            UserEventModel model = new UserEventModel();
            model.purchase = (UserEventModel.Purchase) data.getSerializableExtra("PURCHASE_MODEL");
            UserEventTracker.sendEvent(targetBoardId, model, UserEventType.COLORING_PURCHASED, channelType);
        }
    }

    @Override
    public final void initServices() {
        // super runs first. createEditor, loadBoardSource and reloadBoard use the repository and
        // record store set below, so this must run before them.
        super.initServices();
        boardsRepository = AppServices.getBoardsRepository(App.getContext());
        boardDataSource = AppServices.getDefaultRecordStore(App.getContext());
    }

    /**
     * Concatenates two sources in order: the value from TaskCallable, then loadSuggestions. Each
     * falls back to an empty Flowable on error, so a failure in the first does not stop the second.
     * The subscription is disposed at ON_DESTROY.
     */
    public final void loadPurchaseInfo() {
        Context context = App.getContext();
        SuggestionLoader taskStore;
        // Lazily creates the shared suggestion loader
        synchronized (AppServices.class) {
            if (AppServices.suggestionLoader == null) {
                AppServices.suggestionLoader = new SuggestionLoader(context);
            }
            taskStore = AppServices.suggestionLoader;
        }
        String id = activeBoard.getId();
        // TaskCallable with code 2 reads from the same loader for this board's id, and its value
        // is the first item of the stream.
        TaskCallable callable = new TaskCallable(2, taskStore, id);
        Single cached = new SingleFromCallable<>(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Flowable cachedFlowable;
        // A Single that can fuse hands back its own Flowable form, and any other Single is wrapped
        // in SingleToFlowable; either way the result emits at most one item.
        if ((Object) cached instanceof FuseToFlowable) {
            cachedFlowable = ((FuseToFlowable) (Object) cached).fuseToFlowable();
        } else {
            cachedFlowable = new SingleToFlowable<>(cached);
        }
        int bufferSize = Flowable.bufferSize();
        Flowable fallback = Flowable.empty();
        if (fallback == null) {
            throw new NullPointerException("next is null");
        }
        io.reactivex.functions.Function cachedFallback = Functions.justFunction(fallback);
        // With the false flag, any Throwable, not only an Exception, switches to the empty
        // fallback, so this source simply completes.
        FlowableOnErrorNext cachedWithFallback = new FlowableOnErrorNext<>(cachedFlowable, cachedFallback, false);
        Single suggestions = taskStore.loadSuggestions(id);
        Flowable suggestionsFlowable;
        if ((Object) suggestions instanceof FuseToFlowable) {
            suggestionsFlowable = ((FuseToFlowable) (Object) suggestions).fuseToFlowable();
        } else {
            suggestionsFlowable = new SingleToFlowable<>(suggestions);
        }
        if (fallback == null) {
            throw new NullPointerException("next is null");
        }
        io.reactivex.functions.Function suggestionsFallback = Functions.justFunction(fallback);
        // concat subscribes to the suggestions source only after the first source completes, so at
        // most two items reach onNext, in that order.
        Flowable array = Flowable.concat(cachedWithFallback, new FlowableOnErrorNext<>(suggestionsFlowable, suggestionsFallback, false));
        AutoDisposeConverter converter = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
        // ErrorDispatchConsumer receives each item, and ReportingConsumer gets only errors that
        // the two fallbacks do not absorb.
        ErrorDispatchConsumer onNext = new ErrorDispatchConsumer(this, 6);
        ReportingConsumer onError = new ReportingConsumer(2);
        ((FlowableSubscribeProxy) array.as(converter)).subscribe(onNext, onError);
    }

    /**
     * Runs on the main thread. Each placed pixel restarts the buy button's zoom-in unless an
     * animation is still running. The waves view is set up only the first time, while it is still
     * GONE, and then stays visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPutPixelEvent(PutPixelEvent event) {
        if (previewHelper2 != null) {
            if (previewHelper2.button.getAnimation() == null || previewHelper2.button.getAnimation().hasEnded()) {
                if (previewHelper2.waves.getVisibility() == View.GONE) {
                    previewHelper2.waves.setVisibility(View.VISIBLE);
                    Waves previewWaves = previewHelper2.waves;
                    previewWaves.paint.setColor(previewHelper2.offerSource.getActionButtonColor());
                    // Sizes are converted from dp to pixels: the waves view is 54 dp wider and 40
                    // dp taller than the button, with an 18 dp radius and a 2 dp stroke.
                    int extraWidth = (int) DisplayUtils.dpToPx(54.0F);
                    int extraHeight = (int) DisplayUtils.dpToPx(40.0F);
                    previewWaves.extraWidth = extraWidth;
                    previewWaves.extraHeight = extraHeight;
                    previewWaves.radius = (int) DisplayUtils.dpToPx(18.0F);
                    previewWaves.scaleFactor = 0.1F;
                    int strokeWidth = (int) DisplayUtils.dpToPx(2.0F);
                    previewWaves.paint.setStrokeWidth(strokeWidth);
                    previewWaves.duration = 700;
                    Waves layoutWaves = previewHelper2.waves;
                    View button = previewHelper2.button;
                    // Grows the waves view around the button and keeps it centred on it
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);
                    params.height = button.getHeight() + layoutWaves.extraHeight;
                    params.width = button.getWidth() + layoutWaves.extraWidth;
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                            params.bottomMargin - layoutWaves.extraHeight / 2);
                    layoutWaves.setLayoutParams(params);
                    float scale = layoutWaves.scaleFactor + 1.0F;
                    // Integer division happens before scaling. Example: a 200x60 button gives
                    // params 254x100 and scale 1.1, so left = 127 - 110 = 17, right = 237, top =
                    // 50 - 33 = 17 and bottom = 83, which is the button grown by 10 percent and
                    // centred.
                    float left = params.width / 2 - button.getWidth() / 2 * scale;
                    float top = params.height / 2 - button.getHeight() / 2 * scale;
                    float centerX = params.width / 2;
                    float right = button.getWidth() / 2 * scale + centerX;
                    float centerY = params.height / 2;
                    float bottom = button.getHeight() / 2 * scale + centerY;
                    RectF bounds = layoutWaves.bounds = new RectF(left, top, right, bottom);
                    float shrink = 1.0F - layoutWaves.scaleFactor;
                    // Continuing the example, shrink is 0.9, so offsetX = (254 - 220) / 2 * 0.9 =
                    // 15.3 and offsetY = (100 - 66) / 2 * 0.9 = 15.3.
                    layoutWaves.offsetX = (params.width - bounds.width()) / 2.0F * shrink;
                    layoutWaves.offsetY = (params.height - layoutWaves.bounds.height()) / 2.0F * shrink;
                }
                Animation animIn = AnimationUtils.loadAnimation(App.getContext(), R.anim.zoom_in_buy_button);
                Animation animOut = AnimationUtils.loadAnimation(App.getContext(), R.anim.zoom_out_buy_button);
                // Clears any finished animation before the zoom-in is attached.
                // AnimationEndListener gets the zoom-out that follows it.
                previewHelper2.button.clearAnimation();
                previewHelper2.button.setAnimation(animIn);
                animIn.setAnimationListener(new AnimationEndListener(previewHelper2, animOut));
            }
        }
    }

    @Override
    public final void onPostLoad() {
        // Skipped until boardService holds a board. The storage's device Single is flat-mapped
        // through CampaignLoader on io; the outcome is delivered on the main thread and dropped
        // after ON_DESTROY.
        if (boardService != null && boardService.board != null) {
            BoardsRepository repository = this.boardsRepository;
            final Board board = boardService.board;
            SingleCreate create = repository.boardStorage.createDeviceSingle();
            CampaignLoader loader = new CampaignLoader(4, repository, board);
            Single saved = new SingleFlatMap<>(create, loader).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            AutoDisposeConverter converter = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
            PicassoHolder onSuccess = new PicassoHolder(1);
            ConsumerAdapter onError = new ConsumerAdapter(5);
            ((SingleSubscribeProxy) saved.as(converter)).subscribe(new ConsumerSingleObserver<>(onSuccess, onError));
        }
    }

    public final void launchInAppPurchase() {
        ClickThrottle throttle = InAppActivity.clickThrottle;
        Activity activity = getActivity();
        // Nothing opens if the fragment is detached, the activity is finishing or InAppActivity's
        // shared click throttle reports a debounce. The appearance event is logged only after
        // these checks, so a blocked launch logs nothing.
        if (activity != null && !activity.isFinishing() && !InAppActivity.clickThrottle.isDebounced()) {
            ColorUtils.logEvent("purchase_offer_appeared", null);
            Intent intent = new Intent(getContext(), InAppActivity.class);
            // Opened with request code 705, with a fade transition applied right after the start.
            startActivityForResult(InAppActivity.prepareIntent(getContext(), intent), 705);
            activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }
    }

    @Override
    public final void reloadBoard() {
        // A board that never came is loaded afresh, from the disk or the backend.
        if (board == null) {
            loadBoard();
            return;
        }
        // The whole load runs on Schedulers.io(); the result is delivered on the main thread and
        // dropped after ON_DESTROY.
        BoardLoader loadChain = new BoardLoader(boardsRepository, boardDataSource);
        String id = getArguments().getString("BOARD_ID");
        // BoardLoadTask with code 0 runs the BoardLoader chain for the BOARD_ID argument. Success
        // goes to the same MultiActionListener that showPurchaseIfNeeded's save uses, and failure
        // goes to ActionConsumer with code 11.
        BoardLoadTask task = new BoardLoadTask(0, loadChain, id);
        Single loaded = new SingleFromCallable<>(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        AutoDisposeConverter converter = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
        MultiActionListener onSuccess = new MultiActionListener(this, 6);
        ActionConsumer onError = new ActionConsumer(this, 11);
        ((SingleSubscribeProxy) loaded.as(converter)).subscribe(new ConsumerSingleObserver<>(onSuccess, onError));
    }

    /**
     * The board that the editor is made for, once the saved account has decided whether the board
     * is locked: a paid board not yet started stays locked without an active subscription.
     */
    public final Single<Board> prepareData() {
        // Runs lazily on subscription, which createBoardObservable places on Schedulers.io, so the
        // saved account is read off the main thread.
        return Single.fromCallable(() -> {
            Account account = accountRepository.getSavedAccount();
            // Without a saved account there is no subscription either.
            new TaskCallback(this, 4).accept(account != null ? account : new Account());
            // Returns the base class's board field, not activeBoard.
            return board;
        });
    }

    public final void hideProgress() {
        hidePlaceholder();
    }

    /**
     * After reloadBoard has read the board from its files again: the screen loads once more, from
     * the copy the repository now holds.
     */
    public final void updateState() {
        loadBoard();
    }

    /**
     * After the save the record button asked for: the record screen of this board opens, unless the
     * fragment has lost its host or the activity is finishing.
     */
    public final void openRecordScreen() {
        Activity activity = getActivity();
        if (recordOpener != null && activity != null && !activity.isFinishing()) {
            recordOpener.bindRecordFragment(createRecordFragment());
        }
    }
}
