package animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Circular reveal of a popup from the point (centerX, centerY) of the view.
 */
public final class RevealAnimations {

    private RevealAnimations() {
    }

    /**
     * The circle runs from the opposite of endFraction to endFraction of the radius that covers
     * the popup: 1 reveals it, 0 hides it.
     */
    public static Animator createCircularReveal(View view, int centerY, int centerX, float endFraction) {
        float radius = (float) Math.hypot(centerX, centerY);
        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                radius * (1.0F - endFraction), radius * endFraction);
    }
}
