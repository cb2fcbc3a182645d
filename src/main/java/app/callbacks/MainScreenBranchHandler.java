/*
 * Handles the result of Branch link initialization for the main screen, and separately fades out
 * its loading overlay. When the link data carries both target and targetId, a SUBMISSION target
 * opens a ColoringBoardFragment for that board id, flagged as shared personal content. A BOARD
 * target shows a progress popup, loads the board on an io thread and delivers it on the main
 * thread, disposing on activity destroy. An error or missing data shows a no-internet message, but
 * only when the launch intent has a data URI.
 */
package app.callbacks;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.animation.fragments.ColoringBoardFragment;
import app.closures.ClosureK;
import app.core.CallbackDispatcher;
import app.core.FunctionDispatcher;
import app.functions.ActionCallback;
import app.boards.AppServices;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.repositories.entities.Board;

public final class MainScreenBranchHandler implements Branch.BranchReferralInitListener, ActionCallback
{
    public final MainScreenActivity activity;

    public MainScreenBranchHandler(final MainScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInitFinished(final JSONObject referringParams, final BranchError error) {
        final MainScreenActivity mainScreenActivity = this.activity;
        // Any Branch error, or null params, skips link handling entirely and goes to the data-URI
        // check below.
        if (error == null && referringParams != null) {
            String targetId = null;
            String target = null;
            try {
                if (referringParams.has("target")) {
                    target = (String) referringParams.get("target");
                }
                else {
                    target = null;
                }
                if (referringParams.has("targetId")) {
                    targetId = (String) referringParams.get("targetId");
                }
            }
            catch (final JSONException ex) {
                // malformed link data is ignored
            }
            // If either key is missing, or parsing stopped after target was read, nothing is
            // opened. Target values other than SUBMISSION and BOARD are ignored.
            if (targetId != null && target != null) {
                if (TextUtils.equals(target, "SUBMISSION")) {
                    final ColoringBoardFragment coloringBoardFragment = new ColoringBoardFragment();
                    final Bundle arguments = new Bundle();
                    arguments.putString("BOARD_ID", targetId);
                    arguments.putBoolean("SHARED_PERSONAL_CONTENT", true);
                    coloringBoardFragment.setArguments(arguments);
                    mainScreenActivity.showColoringFragment(coloringBoardFragment);
                }
                else if (TextUtils.equals(target, "BOARD")) {
                    final PopupDone popupDone = new PopupDone(mainScreenActivity, false);
                    // The popup's progress is shown through its handler after a 300 ms delay
                    // rather than at once.
                    popupDone.handler.postDelayed(new PopupDismissRunnable2(popupDone, 1), 300);
                    final Single<Board> board = AppServices.getBoardsRepository(mainScreenActivity).getBoard(targetId)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    final ClosureK closureK = new ClosureK(popupDone, 5);
                    // Per RxJava doFinally, ClosureK kind 5 runs with the popup once the load
                    // succeeds, fails or is disposed.
                    final SingleDoFinally singleDoFinally = new SingleDoFinally<>(board, closureK);
                    // AutoDispose ends the subscription at ON_DESTROY, so no result is delivered
                    // to a destroyed activity.
                    final AutoDisposeConverter converter = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mainScreenActivity, Lifecycle.Event.ON_DESTROY));
                    // On success the board goes to CallbackDispatcher kind 2 with the activity,
                    // and errors go to FunctionDispatcher kind 2.
                    final CallbackDispatcher callbackDispatcher = new CallbackDispatcher(mainScreenActivity, 2);
                    final FunctionDispatcher functionDispatcher = new FunctionDispatcher(2);
                    ((SingleSubscribeProxy) singleDoFinally.as(converter)).subscribe(new ConsumerSingleObserver<>(callbackDispatcher, functionDispatcher));
                }
            }
        }
        else if (mainScreenActivity.getIntent().getData() != null) {
            mainScreenActivity.showErrorMessage(mainScreenActivity.getString(R.string.default_error_no_internet));
        }
    }

    @Override
    public final void run() {
        // Any running animation on the loading container is replaced. Its old listener is cleared
        // first so that canceling does not fire it, then a 200 ms fade to zero alpha starts with
        // FadeOutListener attached.
        final MainScreenActivity activity = this.activity;
        ((LinearLayout) activity.binding.loadingLayout.container).animate().setListener(null);
        ((LinearLayout) activity.binding.loadingLayout.container).animate().cancel();
        ((LinearLayout) activity.binding.loadingLayout.container).animate().alpha(0.0f).setListener(new MainScreenActivity.FadeOutListener(activity)).setDuration(200L).start();
    }
}
