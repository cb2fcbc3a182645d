/*
 * Runs an optional Runnable when an animator ends, including after a cancel, since Android reports
 * the end then; a null Runnable is skipped.
 */
package app.zalranix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class EndActionListener extends AnimatorListenerAdapter {

    private final Runnable runnable;

    public EndActionListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        Runnable runnable = this.runnable;
        if (runnable != null) {
            runnable.run();
        }
    }
}
