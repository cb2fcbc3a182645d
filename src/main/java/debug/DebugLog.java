package debug;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's debug log: App.log appends to buffer and saves it under TEXT, so the text outlives the
 * process and can be attached to crash reports.
 */
public final class DebugLog {
    public final SharedPreferences preferences;
    public final StringBuffer buffer;

    public DebugLog(Context context) {
        preferences = context.getSharedPreferences("Debug_Log", Context.MODE_PRIVATE);
        buffer = new StringBuffer(preferences.getString("TEXT", ""));
    }

    public String getText() {
        return buffer.toString();
    }
}
