/*
 * Reads the stored view mode from Theme_Preference and maps it to another code: a saved 1 gives 3,
 * a saved 2 gives 4, and anything else, including no saved value (read as 0), gives 2.
 */
package app.boards;

import android.content.Context;
import android.content.SharedPreferences;

public final class ViewModePreferences {

    public final SharedPreferences preferences;

    public ViewModePreferences(Context context) {
        preferences = context.getSharedPreferences("Theme_Preference",
            Context.MODE_PRIVATE);
    }

    public int getViewMode() {
        int savedViewMode = preferences.getInt("view_mode", 0);
        switch (savedViewMode) {
            case 1:
                return 3;
            case 2:
                return 4;
            default:
                return 2;
        }
    }
}
