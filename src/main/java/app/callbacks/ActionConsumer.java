/*
 * Handles the values and errors of many RxJava streams with one Consumer class. The integer kind
 * fixed at construction picks a branch in accept, and each branch casts the stored target and the
 * incoming value to the types that branch expects. The branches finish the wallpaper, image-editor
 * and settings flows, restart or hide a promo banner, and load collections into a list. They also
 * set up a periodic search retry, report login and loading errors, and store a changed device
 * state. Kinds 0 to 12 each have their own branch; any other kind treats the value as a Throwable
 * and only logs it. A target or value of the wrong type for its kind fails with
 * ClassCastException.
 */
package app.callbacks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.view.View;

import com.microsoft.appcenter.crashes.Crashes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.PromoActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.api.exceptions.SandboxApiNoInternetException;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.image_processing.FilterSuite;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.stats.StatsTracker;
import sandbox.art.sandbox.stats.PresetEvent;
import sandbox.art.sandbox.views.DraggingPanel;
import sandbox.art.sandbox.wallpaper.LiveWallpaperService;

import app.adapters.FilterAdapter;
import app.animation.fragments.BoardDetailFragment;
import app.animation.fragments.ColoringBoardFragment;
import databinding.PromoSubscriptionBinding;
import app.boards.DeviceStateRepository;
import app.boards.PagedResult;
import app.boards3.ColoredBoardsFragment;
import app.boards3.GamesPagerFragment;
import app.boards3.SearchFragment;
import app.items.CollectionItem;
import app.logging.Logger2;
import promo.PromoBannerController;
import app.rx.ConsumerDispatcher;
import app.sandbox.client.SandboxClient;
import app.timer.CountdownTimer;
import app.util.ContextUtils;
import auth.LoginFragment;

public final class ActionConsumer implements Consumer {
    /**
     * Selects the branch in accept and stays the same for the life of the instance.
     */
    public final int kind;
    /**
     * Receiver of the branch, stored untyped and cast in each case to the activity, fragment,
     * client, controller or repository that kind needs.
     */
    public final Object target;

    @Override
    public final void accept(Object o) {
        // Fallback message resource; only the settings branch (kind 4) reads it, and it replaces
        // the value for no-internet and storage errors.
        int errorText = R.string.default_error_text;
        switch (kind) {
            case 0: {
                CongratulationsActivity activity = (CongratulationsActivity) target;
                try {
                    // Asks the system wallpaper picker to open directly on this app's live
                    // wallpaper service, named by the component extra; the outcome comes back to
                    // the activity's result callback with request code 1001.
                    Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                            new ComponentName(activity, LiveWallpaperService.class));
                    activity.startActivityForResult(intent, 1001);
                    activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                } catch (ActivityNotFoundException e) {
                    activity.showErrorMessage(activity.getResources().getString(R.string.default_error_text));
                    Crashes.trackError(e);
                }
                return;
            }
            case 1: {
                ImageEditorActivity activity = (ImageEditorActivity) target;
                Board board = (Board) o;
                FilterAdapter adapter = activity.filterAdapter;
                // The preset event is logged only when the adapter yields a suite for the selected
                // position; a null suite skips the logging, but the board id is still returned.
                FilterSuite suite = adapter.getFilterSuite(adapter.selectedPosition);
                if (suite != null) {
                    StatsTracker.logPresetEvent(suite.id, PresetEvent.ACTION.PRESET_USED);
                }
                Intent intent = new Intent();
                intent.putExtra("IMAGE_EDITOR_BOARD_ID", board.getId());
                // The caller gets the board id in the IMAGE_EDITOR_BOARD_ID extra.
                activity.setResult(Activity.RESULT_OK, intent);
                // finish comes after setResult so that the result set above is the one delivered
                // to the caller.
                activity.finish();
                return;
            }
            case 2: {
                SandboxClient client = (SandboxClient) target;
                // completeSync runs on this error path too, after the error is logged.
                Logger2.logError((Throwable) o);
                client.completeSync();
                return;
            }
            case 3: {
                PromoActivity activity = (PromoActivity) target;
                // The emitted value is ignored; the emission only triggers the popup.
                activity.popup.showPopup(300);
                return;
            }
            case 4: {
                SettingsActivity activity = (SettingsActivity) target;
                Throwable e = (Throwable) o;
                Logger2.logError(e);
                // The no-internet type is tested first, so it keeps its own message even if it is
                // also an IOException; any other IOException gets the storage message and
                // everything else the default text.
                if (e instanceof SandboxApiNoInternetException) {
                    errorText = R.string.default_error_no_internet;
                } else if (e instanceof IOException) {
                    errorText = R.string.sync_storage_error_message;
                }
                activity.showErrorMessage(activity.getString(errorText));
                return;
            }
            case 5: {
                PromoBannerController controller = (PromoBannerController) target;
                Account account = (Account) o;
                // The countdown restarts only if the account has no active subscription, the
                // campaign is current at this moment and the context is still alive; failing any
                // of the three hides the banner instead.
                if (!account.isSubscriptionActive() && controller.campaign.isActual(System.currentTimeMillis())
                        && ContextUtils.isAlive(controller.context)) {
                    CountdownTimer countdown = controller.countdown;
                    // The previous timer is stopped before it is replaced, so the old and new
                    // timers do not both update the promo timer view.
                    if (countdown != null) {
                        countdown.stop();
                    }
                    (controller.countdown = new CountdownTimer(controller.panelHolder.innerLayout.promoTimer,
                            controller.campaign.getEndTime())).start();
                    Animatable animatable = controller.getAnimatable();
                    if (animatable != null) {
                        animatable.start();
                    }
                } else {
                    PromoSubscriptionBinding banner = controller.panelHolder;
                    if (banner != null) {
                        // slide the panel out to the left
                        DraggingPanel panel = banner.panelRootLayout;
                        ViewDragHelper dragHelper = panel.dragHelper;
                        View content = panel.contentView;
                        // smoothSlideViewTo returns true while the drag helper still needs
                        // animation frames; only then is the panel marked closed and a frame
                        // requested. If the content already sits at minus the panel width, nothing
                        // changes, including the opened flag.
                        if (dragHelper.smoothSlideViewTo(content, -panel.panelWidth, content.getTop())) {
                            panel.opened = false;
                            ViewCompat.postInvalidateOnAnimation(panel);
                        }
                    }
                }
                return;
            }
            case 6: {
                ColoredBoardsFragment fragment = (ColoredBoardsFragment) target;
                // The paged result replaces any earlier collections; each BoardCollection in it is
                // wrapped in a CollectionItem and appended, so the adapter gains one item per
                // collection.
                fragment.collections = (PagedResult) o;
                fragment.pendingReload = true;
                ArrayList list = new ArrayList<>();
                for (BoardCollection collection : fragment.collections.items) {
                    list.add(new CollectionItem(collection));
                }
                // Board ids are rebuilt from the new collections before the items reach the
                // adapter.
                fragment.rebuildBoardIds();
                fragment.adapter.appendItems(list);
                return;
            }
            case 7: {
                GamesPagerFragment fragment = (GamesPagerFragment) target;
                // The emitted value is ignored; the sound icon is moved to its loading state.
                fragment.viewModel.postSoundIconState(SoundIconState.LOADING_PRESET);
                return;
            }
            case 8: {
                SearchFragment fragment = (SearchFragment) target;
                fragment.showError(fragment.getString(R.string.default_error_text));
                // after repeated failures retry the search periodically
                if (fragment.query != null && ++fragment.errorCount >= 2) {
                    fragment.adapter.disableLoading();
                    fragment.cancelRetry();
                    // The interval ticks every 5000 ms after an initial 5000 ms delay on the main
                    // thread, and each tick goes to a ConsumerDispatcher of kind 8 for this
                    // fragment. cancelRetry is called before the new observer replaces
                    // fragment.subscription.
                    Observable interval = Observable.interval(5000L, 5000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
                    ConsumerDispatcher onTick = new ConsumerDispatcher(fragment, 8);
                    Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
                    LambdaObserver observer = new LambdaObserver<>(onTick, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    interval.subscribe(observer);
                    fragment.subscription = observer;
                }
                return;
            }
            case 9: {
                LoginFragment fragment = (LoginFragment) target;
                Throwable e = (Throwable) o;
                // An HTTP 404 shows the e-mail-not-found message; every other error, including
                // other HTTP codes and network failures, shows the default text.
                if (e instanceof HttpException && ((HttpException) e).code() == 404) {
                    fragment.showMessage(fragment.getString(R.string.password_reset_message_email_not_found));
                } else {
                    fragment.showMessage(fragment.getString(R.string.default_error_text));
                }
                return;
            }
            case 10: {
                ColoringBoardFragment fragment = (ColoringBoardFragment) target;
                // Both views get full opacity back and the progress is hidden before the error is
                // logged.
                fragment.gameView.setAlpha(1.0F);
                fragment.slidingLayout.setAlpha(1.0F);
                fragment.hideProgress();
                Logger2.logError((Throwable) o);
                return;
            }
            case 11: {
                BoardDetailFragment fragment = (BoardDetailFragment) target;
                Logger2.logError((Throwable) o);
                fragment.hideProgress();
                return;
            }
            case 12: {
                DeviceStateRepository repository = (DeviceStateRepository) target;
                DeviceStateModel model = (DeviceStateModel) o;
                // Objects.equals treats two nulls as equal and a null against a model as
                // different, so the field is written only when the incoming state differs.
                if (!Objects.equals(repository.deviceState, model)) {
                    repository.deviceState = model;
                }
                return;
            }
            default:
                // Covers every kind outside 0 to 12; the value must be a Throwable.
                Logger2.logError((Throwable) o);
        }
    }

    /**
     * Argument order is target first, kind second.
     */
    public ActionConsumer(Object target, int i) {
        kind = i;
        this.target = target;
    }
}
