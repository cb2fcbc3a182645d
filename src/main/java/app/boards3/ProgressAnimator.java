package app.boards3;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Pulses a view while a long task runs: each cycle fades it out and in again, and cycles counts
 * the cycles finished. Once onComplete is set, the running cycle ends after the animation's repeat
 * count; then the view's animation is cleared and onComplete runs.
 */
public final class ProgressAnimator implements Animation.AnimationListener {
    public final View view;
    public final Animation animation;
    public int cycles;
    public Runnable onComplete;

    public ProgressAnimator(View view) {
        this.view = view;
        animation = new AlphaAnimation(1.0F, 0.3F);
        animation.setDuration(400L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(this);
    }

    public void start() {
        cycles = 0;
        onComplete = null;
        animation.setRepeatCount(1);
        view.startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (onComplete == null) {
            cycles++;
            view.startAnimation(animation);
            return;
        }
        view.clearAnimation();
        onComplete.run();
    }
}
