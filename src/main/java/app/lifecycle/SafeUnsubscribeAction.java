package app.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly, for handlers that may run after it is gone.
 */
public final class SafeUnsubscribeAction {
    public final WeakReference<Activity> activityRef;

    public SafeUnsubscribeAction(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
