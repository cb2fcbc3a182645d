/*
 * Wraps the private preferences file "User_Preference"; the static instance field is assigned
 * elsewhere and stays null until then, so readers must come after it.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's preferences, created once by App.init.
 */
public final class UserPreferences {
    public static UserPreferences instance;

    public final SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences("User_Preference", Context.MODE_PRIVATE);
    }
}
