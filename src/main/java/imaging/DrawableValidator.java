package imaging;

import com.facebook.fresco.animation.drawable.AnimatedDrawable2;

/**
 * Checks an animated drawable before it is started (the promo banner's gallery animation).
 */
public final class DrawableValidator {

    private DrawableValidator() {
    }

    /**
     * Throws IllegalStateException when the drawable has no animation backend or no frame to play.
     */
    public static void validate(AnimatedDrawable2 drawable) {
        if (drawable.getAnimationBackend() == null || drawable.getFrameCount() <= 0) {
            throw new IllegalStateException("The animation has no frames");
        }
    }
}
