/*
 * Turns activity start and stop events into app-level foreground and background changes by
 * counting started activities. When the count rises from 0, it sets foreground and notifies each
 * listener with true. When the count falls back to 0, it notifies with false and stores the time
 * the app went to the background in CommonPreferences. The other lifecycle callbacks do nothing.
 */
package app.bootstrap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.boards.CommonPreferences;

import java.util.ArrayList;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public ArrayList<ForegroundListener> listeners = new ArrayList<>();

    /**
     * Number of activities started but not yet stopped. Example: A starts (0 to 1, foreground
     * event), B starts (1 to 2), A stops (2 to 1). No background event fires because the count
     * never reached 0.
     */
    public int activityCount;
    public boolean foreground;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Listeners hear about the foreground change before the count is incremented.
        if (activityCount == 0) {
            foreground = true;
            for (ForegroundListener listener : listeners) {
                listener.onStateChanged(foreground);
            }
        }
        ++activityCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityCount;
        if (activityCount == 0) {
            foreground = false;
            for (ForegroundListener listener : listeners) {
                listener.onStateChanged(foreground);
            }
            // Saved after every listener has run.
            CommonPreferences.getInstance().preferences.edit()
                    .putLong("APP_BACKGROUND_MODE_TIME", System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
