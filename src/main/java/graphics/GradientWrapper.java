package graphics;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.List;

/**
 * A diagonal gradient through the given "#RRGGBB" colours, from top left to bottom right. One
 * colour gives a plain fill and none a transparent one.
 */
public final class GradientWrapper {
    public final GradientDrawable drawable;

    public GradientWrapper(List<String> colors) {
        int[] values = new int[colors.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Color.parseColor(colors.get(i));
        }
        if (values.length >= 2) {
            drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, values);
        } else {
            drawable = new GradientDrawable();
            drawable.setColor(values.length == 1 ? values[0] : Color.TRANSPARENT);
        }
    }
}
