/*
 * When the main screen animation ends, clears the static pending transition on MainRunnerActivity
 * and hides the animation view. GONE also frees the space the view took in layout.
 */
package app.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import sandbox.art.sandbox.activities.MainRunnerActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;

public final class MainScreenAnimationEndListener extends AnimatorListenerAdapter {
    public final MainScreenActivity activity;

    public MainScreenAnimationEndListener(MainScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        MainRunnerActivity.pendingTransition = null;
        activity.binding.animationView.setVisibility(View.GONE);
    }
}
