/*
 * Finishes the main screen intro on both end and cancel, so the intro is closed whichever way the
 * animation stops, and counts repeats on the activity.
 */
package app.callbacks;

import android.animation.Animator;

import sandbox.art.sandbox.activities.MainScreenActivity;

public final class MainScreenAnimatorListener implements Animator.AnimatorListener {
    public final MainScreenActivity activity;

    public MainScreenAnimatorListener(MainScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        MainScreenActivity activity = this.activity;
        activity.finishIntroAnimation();
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        MainScreenActivity activity = this.activity;
        activity.finishIntroAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        // repeatCount grows by one per repeat and is not reset by this listener.
        activity.repeatCount++;
    }
}
