/*
 * Watches for the app going to the background. On the first activity start afterwards, it compares
 * the current time with a background timestamp stored in preferences and, past the limit,
 * relaunches the main screen in a new task. The redirecting flag is cleared for that relaunch so
 * paused activities skip their transition, and the next activity creation sets it again.
 */
package app.bootstrap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.boards.CommonPreferences;

import sandbox.art.sandbox.activities.MainScreenActivity;

/**
 * Redirects the user to the main screen when an activity starts after the application
 * has spent more than five minutes in the background.
 */
public final class ActivityRedirector implements ForegroundListener, Application.ActivityLifecycleCallbacks {

    /**
     * False only from a redirect until the next activity creation; while it is false, pauses
     * suppress transitions.
     */
    public boolean redirecting = true;
    public boolean wasBackgrounded;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (!redirecting) {
            redirecting = true;
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Only the first start after backgrounding is checked; clearing the flag keeps later
        // starts in the same foreground session from redirecting.
        if (wasBackgrounded) {
            wasBackgrounded = false;
        } else {
            return;
        }

        long now = System.currentTimeMillis();
        long appBackgroundTime = CommonPreferences.getInstance().preferences.getLong("APP_BACKGROUND_MODE_TIME", 0L);
        long timeDiff = now - appBackgroundTime;
        // A missing key reads as 0, so the difference exceeds the limit and a redirect happens; a
        // gap of exactly 300000 ms does not redirect.
        if (timeDiff > 300000L) {
            redirecting = false;
            Intent intent = new Intent(activity, MainScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (!redirecting) {
            activity.overridePendingTransition( 0, 0);
        }
    }

    @Override public void onActivityResumed(@NonNull Activity activity) { }
    @Override public void onActivityStopped(@NonNull Activity activity) { }
    @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
    @Override public void onActivityDestroyed(@NonNull Activity activity) { }

    @Override
    public void onStateChanged(boolean isForeground) {
        if (!isForeground) {
            wasBackgrounded = true;
        }
    }
}
