/*
 * Reads and writes the GDPR analytics consent flag in the Settings shared preferences. It defaults
 * to enabled when never set, and apply() writes asynchronously.
 */
package app.sandbox.boards;

import android.content.Context;
import android.content.SharedPreferences;

public final class GdprSettings
{
    public final SharedPreferences preferences;

    public GdprSettings(final Context context) {
        this.preferences = context.getSharedPreferences("Settings", 0);
    }

    public final boolean isGdprAnalyticsEnabled() {
        return this.preferences.getBoolean("gdpr_analytics_enabled", true);
    }

    public final void setGdprAnalyticsEnabled(final boolean b) {
        this.preferences.edit().putBoolean("gdpr_analytics_enabled", b).apply();
    }
}
