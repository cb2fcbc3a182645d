/*
 * Each conversion multiplies or divides by the system display density: at density 2.0, 10 dp gives
 * 20 px and toDp(20) gives 10.
 */
package display;

import android.animation.Animator;
import android.content.res.Resources;

/** Converts between dp and pixels with the display's density, and tells a running animator. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Gives the same result as dpToPx; toPixels below is a third name for it.
     */
    public static float dpToPixels(float dp) {
        return dpToPx(dp);
    }

    public static float toPixels(float dp) {
        return dpToPx(dp);
    }

    public static float toDp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static boolean isRunning(Animator animator) {
        return animator != null && animator.isRunning();
    }
}
