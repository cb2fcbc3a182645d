package app.core.common.util;

import display.DisplayUtils;

/** Dp to pixels, as {@link DisplayUtils} converts them. */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static float dpToPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }
}
