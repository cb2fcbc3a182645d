/*
 * Routes many unrelated callbacks through one class. Each instance pairs a kind number with a
 * target object, and each interface method casts the target to the type it expects. accept, apply
 * and run branch on kind; onResult, onFinished, onDone, onApplyWindowInsets and then ignore kind
 * and assume one fixed target type each. The constructor only stores the two fields, so a caller
 * must pass a target and input whose runtime types match the chosen method and kind, or a cast
 * throws ClassCastException. Results reach these methods from the caller and end as view updates,
 * EventBus posts, background save tasks or RxJava chains the caller subscribes to.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.boards.AppServices;
import app.boards.ResultCallback;

import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.DelayedAction;
import app.animation.fragments.GameBoardFragment;
import app.animation.fragments.HintFragment;

import app.adapters.FrameStripAdapter;

import pelnelio.AnimatedPelneLio;

import app.zalranix.ZalraNixView;

import app.bootstrap.TrackerHolder;

import app.callbacks.GameNavigationActivity;
import app.callbacks.PromoClickListener;
import app.callbacks.PromoClickListener2;
import app.callbacks.DialogDismissListener2;

import app.completable.CompletableFromAction;

import app.dialog.SubscriptionClickListener;

import app.sandbox.boards.FullBoardEditor;

import app.sync2.BoardSyncStrategy;
import app.sync2.ExchangeJsonHelper;

import app.viewmodel.MainViewModel;

import auth.LoginFragment;
import auth.TermsLinkSpan;

import animation.AnimationEndListener;

import app.actions.IndexedAction;
import app.events.DispatchAdapter;
import sandbox.art.sandbox.utils.BoardRecorder;

import org.greenrobot.eventbus.EventBus;

import app.functions.ActionTask;
import app.functions.PurchaseCallback;
import io.reactivex.functions.Action;

import app.logging.Logger2.AppLog;

import settings.QrCodeItem;
import app.adapters.SettingsAdapter;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.menu.DeleteMenuAction;
import app.menu.DuplicateMenuAction;
import app.menu.MenuAction;

import androidx.arch.core.util.Function;

import app.saving.BoardSaveTask;

import io.reactivex.Completable;
import io.reactivex.Single;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.PromoActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.AuthTokenModel;
import sandbox.art.sandbox.api.models.BoardLinkModel;
import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.device_content_sync.models.BoardExchangeModel;
import sandbox.art.sandbox.events.AccountEvent;
import sandbox.art.sandbox.events.UserInformation;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.repositories.entities.Hints;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import com.makeramen.roundedimageview.RoundedImageView;

import retrofit2.HttpException;

import com.google.android.gms.tasks.Continuation;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Sku;
import com.google.android.gms.tasks.Task;

import io.reactivex.internal.operators.single.SingleDelayWithCompletable;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import scheduling.IoScheduler;
import executors.BoardExecutors;
import display.DisplayUtils;

public final class CallbackDispatcher implements Function, Continuation, OnApplyWindowInsetsListener, ActionTask, Action, ResultCallback, FullBoardEditor.SaveCallback, QrCodeItem.Listener, AnimationEndListener, PurchaseCallback {
    /**
     * Selector read only by accept, apply and run; any value without an explicit branch falls into
     * that method's final else.
     */
    public final int kind;
    /**
     * Receiver of every callback; its required type depends on the method called and on kind.
     */
    public final Object target;

    @Override
    public void onResult(Throwable error, Object obj) {
        // Target is always a DeleteMenuAction here; the activity is read from its weak reference
        // before the error check but used only on the success path.
        DeleteMenuAction deleteMenuAction = (DeleteMenuAction) this.target;
        Board board = (Board) obj;
        Activity activity = deleteMenuAction.activityRef.get();
        if (error != null) {
            Object[] args = {error};
            AppLog.TREE.error("Can't get the board", args);
        } else {
            FullBoardEditor editor = new FullBoardEditor(board, deleteMenuAction.repository, AppServices.getDefaultRecordStore(activity), true);
            // Passed to BoardSaveTask as the callback for the finished save.
            CallbackAdapter adapter = new CallbackAdapter(7);
            // Reset the user's coloring before regenerating the previews
            Board.BoardContent content = editor.board.getContent();
            int height = content.getHeight();
            int width = content.getWidth();
            // Visits every pixel of the height-by-width grid, e.g. a 32x32 board touches 1024
            // pixels, clearing the overwritten flag and setting the user color index to 0.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    Board.BoardPixel pixel = content.get(x, y);
                    pixel.setOverwritten(false);
                    pixel.setUserColorIndex(0);
                }
            }
            // Only the MASK and GRAY previews are regenerated, and only after the reset, so they
            // show the uncolored board.
            ArrayList<BoardPreviewGenerator.Type> types = new ArrayList<>();
            types.add(BoardPreviewGenerator.Type.MASK);
            types.add(BoardPreviewGenerator.Type.GRAY);
            BoardPreviewGenerator.generate(editor.board, types);
            // Old history and the stored preview for this board id are dropped before the save task
            // runs. The task's executor is picked by board id.
            editor.pendingRecords = new BoardRecorder.RecordedPoint[0];
            editor.previewStore.deleteRecords(editor.board.getId());
            new BoardSaveTask(editor, adapter).executeOnExecutor(BoardExecutors.Holder.INSTANCE.forBoard(editor.board.getId()));
        }
    }

    @Override
    public void accept(Object obj) {
        int i = this.kind;
        if (i == 0) {
            CollectionChoiceActivity collectionChoiceActivity = (CollectionChoiceActivity) this.target;
            Throwable error = (Throwable) obj;
            EventBus eventBus = TrackerHolder.getInstance();
            // The user sees only the generic default error text, while the actual throwable goes
            // to AppLog.report.
            UserInformation information = new UserInformation(collectionChoiceActivity.getString(R.string.default_error_text), UserInformation.Type.ERROR);
            // Keep the message as a sticky event, then deliver it
            eventBus.postSticky(information);
            AppLog.report(error);
        } else if (i == 1) {
            ImageEditorActivity imageEditorActivity = (ImageEditorActivity) this.target;
            imageEditorActivity.binding.editorView.setFilteredBitmap((Bitmap) obj);
        } else if (i == 2) {
            final GameNavigationActivity navigationActivity = (MainScreenActivity) this.target;
            final Board board = (Board) obj;
            navigationActivity.openBoard(board, null, null, false, true);
        } else if (i == 3) {
            final PromoActivity promoActivity = (PromoActivity) this.target;
            Inventory.Product products = (Inventory.Product) obj;
            // A tier is filled in only when both its original and replacement SKUs exist in the
            // inventory; if either is missing, that tier's button keeps its current listener and
            // text.
            Sku tier1Original = products.getSku(promoActivity.promo.offer.tier_1.bundleReplacement.original);
            Sku tier1Replacement = products.getSku(promoActivity.promo.offer.tier_1.bundleReplacement.replacement);
            if (!(tier1Original == null || tier1Replacement == null)) {
                promoActivity.binding.tier1Button.setOnClickListener(new PromoClickListener(promoActivity, tier1Replacement));
                // The replacement SKU's price fills the <price> placeholder in the button title,
                // while the helper text gets the original SKU's price, so both prices appear
                // together.
                promoActivity.binding.tier1Button.setText(promoActivity.localizer.resolveLocalizedText(promoActivity.promo.offer.tier_1.actionButton.title.text).replace("<price>", tier1Replacement.price));
                promoActivity.binding.tier1Helper.setText(promoActivity.localizer.resolveLocalizedText(promoActivity.promo.offer.tier_1.helperText.text).replace("<price>", tier1Original.price));
            }
            // Tier 2 follows the same both-SKUs-present rule as tier 1, independently of it.
            Sku tier2Original = products.getSku(promoActivity.promo.offer.tier_2.bundleReplacement.original);
            Sku tier2Replacement = products.getSku(promoActivity.promo.offer.tier_2.bundleReplacement.replacement);
            if (tier2Original != null && tier2Replacement != null) {
                promoActivity.binding.tier2Button.setOnClickListener(new PromoClickListener2(promoActivity, tier2Replacement));
                promoActivity.binding.tier2Button.setText(promoActivity.localizer.resolveLocalizedText(promoActivity.promo.offer.tier_2.actionButton.title.text).replace("<price>", tier2Replacement.price));
                promoActivity.binding.tier2Helper.setText(promoActivity.localizer.resolveLocalizedText(promoActivity.promo.offer.tier_2.helperText.text).replace("<price>", tier2Original.price));
            }
        } else if (i == 4) {
            SettingsActivity settingsActivity = (SettingsActivity) this.target;
            ContentExporter.Status status = (ContentExporter.Status) obj;
            // Only these three statuses change the text; any other status leaves the last shown
            // message in place.
            switch (status) {
                case SAVING_BOARDS:
                    settingsActivity.showSyncStatus(settingsActivity.getString(R.string.sync_status_saving_pictures));
                    break;
                case SAVING_COLLECTIONS:
                    settingsActivity.showSyncStatus(settingsActivity.getString(R.string.sync_status_saving_collections));
                    break;
                case ARCHIVING:
                    settingsActivity.showSyncStatus(settingsActivity.getString(R.string.sync_status_saving_archiving));
                    break;
                default:
                    break;
            }
        } else if (i == 5) {
            DuplicateMenuAction menuAction = (DuplicateMenuAction) this.target;
            BoardLinkModel boardLinkModel = (BoardLinkModel) obj;
            // The weak reference is empty once the activity is gone, and then nothing is shared.
            if (menuAction.activityRef.get() != null) {
                Activity activity = menuAction.activityRef.get();
                String shareUrl = boardLinkModel.getShareUrl();
                String shareText = activity.getString(R.string.app_name) + " " + shareUrl;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.app_name));
                intent.putExtra("android.intent.extra.TEXT", shareText);
                // The full share text serves as the chooser title, and 101 is the request code
                // returned to the activity's onActivityResult.
                activity.startActivityForResult(Intent.createChooser(intent, shareText), 101);
            }
        } else if (i == 6) {
            ColoringPreset coloringPreset = (ColoringPreset) obj;
            ((MainViewModel) this.target).preset.setValue(coloringPreset);
        } else if (i == 7) {
            LoginFragment loginFragment = (LoginFragment) this.target;
            Throwable error = (Throwable) obj;
            // Three outcomes: a non-HTTP error gives a generic message, HTTP 404 opens a
            // confirmation dialog, and any other HTTP status clears the password field and reports
            // invalid credentials.
            if (!(error instanceof HttpException)) {
                loginFragment.showError(loginFragment.getString(R.string.default_error_text));
            } else if (((HttpException) error).code() == 404) {
                AlertDialog.Builder builder = new AlertDialog.Builder(loginFragment.getContext());
                builder.setTitle(R.string.dialog_login_confirmation_title);
                View inflate = LayoutInflater.from(loginFragment.getContext()).inflate(R.layout.dialog_login_confirmation, null);
                String string = loginFragment.getString(R.string.dialog_login_confirmation_clickable_text);
                // The message is formatted with the trimmed login input and the clickable phrase,
                // so the phrase can be found inside it.
                String string2 = loginFragment.getString(R.string.dialog_login_confirmation_message, loginFragment.binding.loginInput.getText().toString().trim(), string);
                SpannableString spannableString = new SpannableString(string2);
                TermsLinkSpan linkSpan = new TermsLinkSpan(loginFragment);
                // The link covers the phrase only where it is found, e.g. a 5-character phrase at
                // index 20 spans 20 to 25; if it is absent, the text shows without a link.
                int indexOf = string2.indexOf(string);
                if (indexOf != -1) {
                    spannableString.setSpan(linkSpan, indexOf, string.length() + indexOf, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                builder.setView(inflate);
                TextView textView = (TextView) inflate.findViewById(androidx.transition.R.id.message);
                // LinkMovementMethod is needed so taps reach the TermsLinkSpan instead of being
                // ignored by the TextView.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setLinkTextColor(loginFragment.getResources().getColor(R.color.dialog_link));
                textView.setText(spannableString);
                builder.setPositiveButton(R.string.dialog_login_confirmation_positive_button, new SubscriptionClickListener(loginFragment, 1));
                builder.setNegativeButton(R.string.dialog_login_confirmation_negative_button, new DialogDismissListener2(2));
                Dialog dialog = builder.create();
                // Back presses and outside taps don't close the dialog, so it is left only through
                // one of its two buttons.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                loginFragment.binding.passwordInput.setText("");
                loginFragment.showError(loginFragment.getString(R.string.login_error_invalid_credentials));
            }
        } else if (i == 8) {
            ((BaseGameFragment) this.target).viewModel.postSoundIconState(SoundIconState.LOADING_PRESET);
        } else if (i == 9) {
            GameBoardFragment gameBoardFragment = (GameBoardFragment) this.target;
            Throwable error = (Throwable) obj;
            // Both layouts return to full opacity before the board is reloaded, then the error is
            // reported.
            gameBoardFragment.slidingLayout.setAlpha(1.0f);
            gameBoardFragment.controlsLayout.setAlpha(1.0f);
            gameBoardFragment.loadBoard();
            AppLog.report(error);
        } else if (i == 10 && this.target instanceof SettingsAdapter.MemberViewHolder) {
            // A family member's QR code, drawn by RunnableAction kind 2, keeps hard module edges.
            new ResultTaskRunnable(4, this.target, obj).run();
        } else if (i == 10) {
            ((FrameStripAdapter.FrameViewHolder) this.target).imageView.setImageBitmap((Bitmap) obj);
        } else {
            RoundedImageView roundedImageView = (RoundedImageView) this.target;
            roundedImageView.setImageBitmap((Bitmap) obj);
            // The view is shown only once it has a bitmap.
            roundedImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object apply(Object obj) {
        int i = this.kind;
        if (i == 4) {
            SettingsActivity settingsActivity = (SettingsActivity) this.target;
            // Returns whatever signIn yields for the token carried by the AuthTokenModel.
            return settingsActivity.accountRepository.signIn(((AuthTokenModel) obj).getToken());
        } else if (i == 8) {
            // Pairs the fixed Hints target with each incoming list.
            return new Pair<>((Hints) this.target, (List) obj);
        } else {
            if (i == 11) {
                ContentExporter contentExporter = (ContentExporter) this.target;
                // One exporter per board, built from the ContentExporter's account directory, Gson
                // instance, repositories and date format.
                AnimatedPelneLio export = new AnimatedPelneLio((Board) obj, contentExporter.accountDir, contentExporter.gson, contentExporter.drawingsRepository, contentExporter.userDataRepository, contentExporter.animationsRepository, contentExporter.dateFormat);
                DispatchAdapter exportAction = new DispatchAdapter(export, 11);
                // Nothing is exported until the returned Completable is subscribed, and then the
                // work runs on the IO scheduler.
                return new CompletableFromAction(exportAction).subscribeOn(IoScheduler.io);
            } else if (i != 14) {
                BoardCollection boardCollection = (BoardCollection) this.target;
                // Server board ids are joined with commas, e.g. ids a, b and c are sent as
                // "a,b,c".
                return ((SandboxRestrictedAPI) obj).changeCollection(boardCollection.getServerId(), boardCollection.getName(), TextUtils.join(",", boardCollection.getServerBoardIds()));
            } else {
                BoardSyncStrategy boardSyncStrategy = (BoardSyncStrategy) this.target;
                // The pair holds the board first and its exchange model second.
                Pair pair = (Pair) obj;
                Completable saveBoard = boardSyncStrategy.saveBoard((Board) pair.first);
                String boardId = ((Board) pair.first).getId();
                ExchangeJsonHelper exchangeHelper = boardSyncStrategy.exchangeHelper;
                BoardExchangeModel exchangeModel = (BoardExchangeModel) pair.second;
                // Defaults to now; replaced by the stored update date only when the file date, its
                // dateUpdate and the parse all succeed.
                long updateTime = System.currentTimeMillis();
                BoardExchangeModel.FileDate fileDate = exchangeModel.fileDate;
                if (fileDate != null) {
                    String dateUpdate = fileDate.dateUpdate;
                    if (dateUpdate != null) {
                        try {
                            updateTime = exchangeHelper.dateFormat.parse(dateUpdate).getTime();
                        } catch (ParseException ignored) {
                            // Keep the current time when the stored date can't be parsed
                        }
                    }
                }
                // andThen makes setUpdateDate start only after the board save completes.
                Completable completable = saveBoard.andThen(boardSyncStrategy.setUpdateDate(updateTime, boardId));
                Single single = Single.just((Board) pair.first);
                // The Single subscribes to the completable first and emits the board only after
                // both steps finish; an error in either fails the Single.
                return new SingleDelayWithCompletable<>(single, completable);
            }
        }
    }

    @Override
    public void onFinished() {
        ((ZalraNixView) this.target).requestRedraw();
    }

    @Override
    public void onDone() {
        HintFragment hintFragment = (HintFragment) this.target;
        // runOnUiThread puts the DelayedAction on the UI thread; when the fragment has no
        // activity, nothing runs.
        DelayedAction delayedAction = new DelayedAction(hintFragment, 0);
        Activity activity = hintFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(delayedAction);
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        final MainScreenActivity mainScreenActivity = (MainScreenActivity) this.target;
        int statusBarHeight = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        // The listener removes itself on the first call, so later inset changes are not handled
        // here.
        ViewCompat.setOnApplyWindowInsetsListener(mainScreenActivity.binding.root, null);
        if (statusBarHeight == 0) {
            // No inset reported: fall back to the system status bar height
            Context applicationContext = mainScreenActivity.getApplicationContext();
            // getIdentifier returns 0 when the resource is missing, which leaves the height at 0.
            int identifier = applicationContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                statusBarHeight = applicationContext.getResources().getDimensionPixelSize(identifier);
            } else {
                statusBarHeight = 0;
            }
        }
        // The inset is applied only when DisplayUtils.toDp of the height, truncated to int,
        // exceeds 28; a value of 28.9 truncates to 28 and is skipped.
        if ((int) DisplayUtils.toDp(statusBarHeight) > 28) {
            mainScreenActivity.applyStatusBarInset(statusBarHeight);
        }
        // The unmodified insets are still dispatched to the view, so it receives them as usual.
        return ViewCompat.dispatchApplyWindowInsets(view, insetsCompat);
    }

    @Override
    public void run() throws InterruptedException {
        int i = this.kind;
        if (i == 5) {
            ((Handler) this.target).removeCallbacksAndMessages(null);
        } else if (i == 6) {
            EventBus eventBus = TrackerHolder.getInstance();
            eventBus.post(new AccountEvent());
        } else if (i == 12) {
            ContentImporter contentImporter = (ContentImporter) this.target;
            // Blocks the current thread for 500 ms; if interrupted, the exception propagates and
            // both finishImport and the flag reset are skipped.
            Thread.sleep(500L);
            contentImporter.finishImport();
            // The static flag is cleared only after finishImport returns normally.
            ContentImporter.isImporting = false;
        } else {
            ((AtomicInteger) this.target).incrementAndGet();
        }
    }

    /**
     * Stores the pair unchecked; type mismatches show up only when a callback runs.
     */
    public CallbackDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public Object then(Task task) throws Exception {
        // getResult(IOException.class) rethrows a task failure that is an IOException directly to
        // the caller.
        Bundle result = (Bundle) ((Task<?>) task).getResult(IOException.class);
        if (result == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String string = result.getString("registration_id");
        if (string == null) {
            string = result.getString("unregistered");
            if (string == null) {
                String error = result.getString("error");
                // "RST" maps to INSTANCE_ID_RESET, any other error text becomes the exception
                // message, and a bundle with none of the keys is logged and reported as
                // SERVICE_NOT_AVAILABLE.
                if ("RST".equals(error)) {
                    throw new IOException("INSTANCE_ID_RESET");
                }
                if (error != null) {
                    throw new IOException(error);
                }
                Log.w("FirebaseMessaging", "Unexpected response: " + result, new Throwable());
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return string;
    }
}
