/*
 * Runs an optional action when an animator ends, after the adapter's own end handling. A null
 * action is allowed and is skipped.
 */
package app.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class EndActionListener extends AnimatorListenerAdapter {
    public final Runnable endAction;

    public EndActionListener(Runnable endAction) {
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (endAction != null) {
            endAction.run();
        }
    }
}
