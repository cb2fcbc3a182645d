/*
 * Runs one of several deferred UI and bookkeeping actions, picked by an integer kind given at
 * construction, against a target whose type that kind implies. The kind and target are fixed, so
 * one instance can be posted to a handler or thread and does the same action each time it runs.
 * Kinds 0 to 7 each cast the target to a different type. Any other kind treats the target as a
 * RecordView, so a mismatched pair fails with a ClassCastException when run.
 */
package app.core;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import app.boards.AccountRepository;
import app.boards.AppServices;
import app.bootstrap.App;
import app.animation.fragments.ColoringBoardFragment;
import app.board.transition.PendingActionListener;
import app.board.transition.SecretCardHolder;
import app.callbacks.ApiCallbackDispatcher;
import app.callbacks.SubscriptionCallback;
import app.record.AmplitudeQueue;
import app.ui.RateManager;

import animation.AnimationTracker;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.QRCodeScannerActivity;
import sandbox.art.sandbox.activities.SplashV31Activity;
import sandbox.art.sandbox.stats.BoardEvent;
import sandbox.art.sandbox.stats.PresetEvent;
import sandbox.art.sandbox.views.RecordView;

import app.logging.Logger2;
import sandbox.art.sandbox.stats.StatsTracker;

public final class DeferredAction implements Runnable {
    /**
     * Selects the branch in run() and must match the runtime type of target.
     */
    public final int kind;
    public final Object target;

    public DeferredAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Both locks are taken tracker first, then its observed tables, and the
                // pending-refresh flag is cleared while the tracker lock is held.
                TableInvalidationTracker tracker = (TableInvalidationTracker) this.target;
                synchronized (tracker) {
                    tracker.refreshPending = false;
                    TableInvalidationTracker.ObservedTables tables = tracker.observedTables;
                    synchronized (tables) {
                        // Every table state is reset to false and needsSync is set, flagging that
                        // the states must be synced again.
                        Arrays.fill(tables.states, false);
                        tables.needsSync = true;
                    }
                }
                return;
            case 1:
                // Reaches the enclosing activity through the listener's outer-instance field.
                CongratulationsActivity congratulationsActivity = ((CongratulationsActivity.VideoSavedListener) this.target).this$0;
                Toast toast = congratulationsActivity.toast;
                if (toast != null) {
                    // A toast that is still on screen is left alone, so repeated saves do not
                    // stack messages; otherwise a fresh toast replaces the stored reference.
                    if (toast.getView() != null && congratulationsActivity.toast.getView().isShown()) {
                        return;
                    }
                    Toast newToast = Toast.makeText(congratulationsActivity, congratulationsActivity.getString(R.string.sharing_video_saved), Toast.LENGTH_SHORT);
                    newToast.show();
                    congratulationsActivity.toast = newToast;
                    return;
                }
                // With no earlier toast, the first one is shown and kept for the on-screen check
                // above.
                Toast firstToast = Toast.makeText(congratulationsActivity, congratulationsActivity.getString(R.string.sharing_video_saved), Toast.LENGTH_SHORT);
                firstToast.show();
                congratulationsActivity.toast = firstToast;
                return;
            case 2:
                // Finishes a completed purchase: closes the popup, copies ids from the launching
                // intent into the result, logs stats and the analytics event, and requests the
                // account again.
                InAppActivity activity = ((ApiCallbackDispatcher) this.target).activity;
                activity.popup.dismissPopup();
                Intent intent = new Intent();
                String stringExtra = activity.getIntent().getStringExtra("target_board_id");
                // The board id is both returned and tracked, the filter id is only tracked, and
                // the sound id is only returned.
                if (stringExtra != null) {
                    intent.putExtra("target_board_id", stringExtra);
                    StatsTracker.track(stringExtra, BoardEvent.ACTION.PURCHASED_BY_BOARD);
                }
                String stringExtra2 = activity.getIntent().getStringExtra("target_filter_id");
                if (stringExtra2 != null) {
                    StatsTracker.logPresetEvent(stringExtra2, PresetEvent.ACTION.PRESET_PURCHASED);
                }
                String stringExtra3 = activity.getIntent().getStringExtra("target_sound_id");
                if (stringExtra3 != null) {
                    intent.putExtra("target_sound_id", stringExtra3);
                }
                intent.putExtra("PURCHASE_MODEL", activity.purchaseModel);
                AccountRepository accountRepository = AppServices.getAssetStore(activity.getApplicationContext());
                accountRepository.requestAccount(new SubscriptionCallback(accountRepository));
                FirebaseAnalytics firebaseAnalytics = activity.firebaseAnalytics;
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("purchase", new Bundle());
                }
                // The result has to be set before finish() to reach the caller.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                // The fade transition is applied right after finish() so it replaces the default
                // exit animation.
                activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                return;
            // Fades the scanner overlay in to full opacity over 300 ms.
            case 3:
                ((QRCodeScannerActivity) this.target).overlay.animate().setDuration(300L).alpha(1.0f).start();
                return;
            case 4:
                SplashV31Activity.onSplashFinished((SplashV31Activity) this.target);
                return;
            case 5:
                ColoringBoardFragment fragment = (ColoringBoardFragment) this.target;
                int defaultIndex = ColoringBoardFragment.DEFAULT_INDEX;
                // Only boards that are not personal can lead to a rating prompt; personal boards
                // end the action with nothing done.
                if (!fragment.board.isPersonal()) {
                    new RateManager(fragment.getActivity()).maybeShowRatingDialog();
                    return;
                }
                return;
            case 6:
                SecretCardHolder secretCardHolder = (SecretCardHolder) this.target;
                secretCardHolder.getClass();
                // The loaded animation is stored on the holder first, and that same stored
                // instance is the one started below.
                Animation blinkAnimation = secretCardHolder.blinkAnimation = AnimationUtils.loadAnimation(App.getContext(), R.anim.game_placeholder);
                // The pending action is reset before the listener is attached and the animation
                // starts, so the listener finds none.
                secretCardHolder.pendingAction = null;
                blinkAnimation.setAnimationListener(new PendingActionListener(secretCardHolder));
                secretCardHolder.cardView.startAnimation(secretCardHolder.blinkAnimation);
                return;
            case 7:
                AnimationTracker animationTracker = (AnimationTracker) this.target;
                Animator animator = animationTracker.animator;
                if (animator != null) {
                    // Listeners are removed before cancelling so cancel() delivers no cancel or
                    // end callbacks to them.
                    animator.removeAllListeners();
                    if (animationTracker.animator.isRunning()) {
                        // Any exception thrown by cancel() is logged and swallowed, so this
                        // runnable never propagates it.
                        try {
                            animationTracker.animator.cancel();
                            return;
                        } catch (Exception e) {
                            Logger2.log(e);
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                RecordView recordView = (RecordView) this.target;
                // Each run consumes one amplitude sample; when the queue is empty nothing is
                // reposted, so the tick loop stops.
                AmplitudeQueue.Entry entry = recordView.amplitudeQueue.poll();
                if (entry != null) {
                    recordView.waveform.level = entry.amplitude;
                    // The tick is rescheduled after the entry's own delay, so an entry with delay
                    // 40 runs the next tick 40 ms later; a kind-8 ActionRunnable is then posted to
                    // the UI thread.
                    recordView.handler.postDelayed(recordView.tickRunnable, entry.delay);
                    ((Activity) recordView.context).runOnUiThread(new ActionRunnable(recordView, 8));
                    return;
                }
                return;
        }
    }
}
