package com.elviria;

import android.content.Context;
import android.widget.Toast;

public class CheckFlagHelper {

    // Sets "checked_and" on the first call and "checked_ram" on the second; shows the toast on every later call.
    public static void handleCheckFlags(final Context context) {
        // Both flags default to false and persist in the "check" file, so clearing app data
        // restarts the count.
        if (context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and", false)) {
            if (context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram", false)) {
                Toast.makeText(context, "\u0421\u043aa\u0447\u0430\u043d\u043e \u0441 www.mirror.example.", Toast.LENGTH_LONG).show();
            } else {
                context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_ram", true).apply();
            }
        } else {
            // apply() updates the in-memory value at once, so the next call sees this flag before
            // the disk write finishes.
            context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_and", true).apply();
        }
    }

}
