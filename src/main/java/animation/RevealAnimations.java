package animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Circular reveals for popups that open from their end edge, where the button that opens them
 * sits.
 */
public final class RevealAnimations {

    private RevealAnimations() {
    }

    /**
     * The circle is centred on the view's end edge at centerY and grows (or shrinks) from
     * startRadius to endRadius. The animator is returned unstarted.
     */
    public static Animator createCircularReveal(View view, int centerY, float startRadius, float endRadius) {
        return ViewAnimationUtils.createCircularReveal(view, view.getWidth(), centerY, startRadius, endRadius);
    }
}
