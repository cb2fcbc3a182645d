/*
 * Runs one of several UI actions chosen by kind, with two objects whose types depend on that kind:
 * showing a toast, revealing and starting the animation on a board card in a list, or finishing a
 * Completable once the game view is ready.
 */
package app.core;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;

import io.reactivex.CompletableEmitter;

import java.util.ArrayList;

import app.adapters.BoardsListAdapter;
import app.animation.fragments.BaseGameFragment;
import app.boards3.BoardsListFragment;
import app.boards3.BoardsListFragment2;
import app.callbacks.ThemedActivity;

public final class UiTaskRunnable implements Runnable {
    public final int kind;
    public final Object object1;
    public final Object object2;

    public UiTaskRunnable(int i, Object object1, Object object2) {
        this.kind = i;
        this.object1 = object1;
        this.object2 = object2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.object1.getClass();
                new ArrayList(0);
                throw null;
            case 1:
                ThemedActivity themedActivity = (ThemedActivity) this.object1;
                String text = (String) this.object2;
                Toast toast = Toast.makeText(themedActivity.getApplicationContext(), text, Toast.LENGTH_LONG);
                // The toast is created long and then set to short, so it shows for the short
                // duration.
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                return;
            case 2:
                BoardsListFragment fragment = (BoardsListFragment2) this.object1;
                String boardId = (String) this.object2;

                BoardsListAdapter.BoardViewHolder holder = fragment.findViewHolderById(boardId);
                // Nothing happens when no view holder currently shows the board id.
                if (holder != null) {

                    holder.animationView.setVisibility(View.VISIBLE);
                    DraweeController controller = holder.animationView.getController();
                    // The Drawee animation starts only when a controller with an animatable is
                    // present.
                    if (controller != null) {
                        Animatable animatable = ((AbstractDraweeController) controller).getAnimatable();
                        if (animatable != null) {
                            animatable.start();
                        }
                    }
                    // Any running fade is cancelled first, then the view fades to full opacity
                    // over 200 ms.
                    holder.animationView.animate().cancel();
                    holder.animationView.animate().alpha(1f).setDuration(200).start();
                }
                return;
            // Any kind other than 0, 1 and 2 lands here. onGameViewReady runs before onComplete,
            // so subscribers go on with the view already set up, while a missing gameView fails
            // the emitter instead.
            default:
                BaseGameFragment baseGameFragment = (BaseGameFragment) this.object1;
                CompletableEmitter boardCallback = (CompletableEmitter) this.object2;
                if (baseGameFragment.gameView == null) {
                    boardCallback.onError(new Throwable("GameView not found"));
                } else {
                    baseGameFragment.onGameViewReady();
                    boardCallback.onComplete();
                }
                return;
        }
    }
}
