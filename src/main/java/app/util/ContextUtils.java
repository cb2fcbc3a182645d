package app.util;

import android.app.Activity;
import android.content.Context;

/**
 * Whether a screen can still show things: an activity that is finishing or destroyed cannot; any
 * other live context can, a missing one cannot.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static boolean isAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
