/*
 * Runs one of several small deferred UI actions, chosen by the integer kind given at construction,
 * against a single target object that each branch casts to the type it needs. The actions range
 * from fading out background sound, continuing a splash launch and closing a popup to reloading or
 * loading boards, clearing a palette flag, starting a Lottie animation, restoring a button
 * background and redrawing a view.
 */
package app.core;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import app.adapters.BoardsListAdapter;
import app.animation.fragments.BaseGameFragment;
import app.zalranix.SoundEffectPlayer;
import app.boards3.ColoredBoardsFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CollectionActivity;
import sandbox.art.sandbox.activities.SplashV31Activity;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.views.RecordView;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run, and it must match the runtime type of target or the cast in that
     * branch throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ActionRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                final CollectionActivity activity = (CollectionActivity) target;
                // Background sound is faded only when no fragment tagged COLORING is attached, so
                // the sound keeps playing while coloring is open.
                if (activity.getSupportFragmentManager().findFragmentByTag("COLORING") == null) {
                    SoundEffectPlayer player = SoundEffectPlayer.InstanceHolder.INSTANCE;
                    player.started = false;
                    player.fadeOutBackground();
                }
                return;
            case 2:
                SplashV31Activity.continueLaunch((SplashV31Activity) target);
                return;
            case 3:
                final PopupDone window = (PopupDone) target;
                // The popup is closed only while it is still showing, so an already dismissed
                // window is not closed again.
                if (window.popup.isShowing()) {
                    window.close(window.result);
                }
                return;
            case 4:
                ((ColoredBoardsFragment)target).reloadBoards();
                return;
            case 5:
                RecordFragment f = ((RecordFragment) target);
                // started is set before loadBoard, so the fragment already counts as started once
                // loading begins.
                f.started = true;
                f.loadBoard(f.getArguments().getString("BOARD_ID"));
                f.binding.progressView.setVisibility(View.VISIBLE);
                return;
            case 6:
                ((BaseGameFragment) target).boardService.board.setPaletteChanged(false);
                return;
            case 7:
                ((LottieAnimationView) target).playAnimation();
                return;
            case 9:
                // After the failure flash of resetSimilarButton, the list card's similar button
                // gets its usual background back.
                ((BoardsListAdapter.BoardViewHolder) target).similarButton.setBackgroundResource(R.drawable.button_similar_selector);
                return;
            // Any kind without its own case, such as 8, lands here and treats target as a
            // RecordView.
            default:
                ((RecordView) target).invalidate();
                return;
        }
    }
}
