package app.preinstall;

/**
 * Float helpers for animation fractions.
 */
public final class MathUtils {
    /**
     * The value kept between 0 and max.
     */
    public static float clamp(float value, float max) {
        return Math.max(0f, Math.min(value, max));
    }
}
