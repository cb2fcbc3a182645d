/*
 * Lazily builds one shared holder of a Gson instance and the private "Common_Preference"
 * preferences, using the application context; getInstance is synchronized so two threads racing on
 * the first call do not build two instances.
 */
package app.boards;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.bootstrap.App;

public final class CommonPreferences {

    public static CommonPreferences instance;

    public final Gson gson;
    public final SharedPreferences preferences;

    public CommonPreferences(Context context) {
        gson = new Gson();
        preferences = context.getSharedPreferences("Common_Preference",
                Context.MODE_PRIVATE);
    }

    public static synchronized CommonPreferences getInstance() {
        if (instance == null) {
            instance = new CommonPreferences(App.getContext());
        }

        return instance;
    }
}
