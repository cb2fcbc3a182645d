/*
 * Cancel listener for a dialog shown from settings. Android calls it only on cancel, such as a
 * back press or an outside tap, not on a normal button dismissal.
 */
package app.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.WindowManager;

import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsCancelListener implements DialogInterface.OnCancelListener {
    public final SettingsActivity activity;

    public SettingsCancelListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        final Activity activity = this.activity;
        // Clearing FLAG_KEEP_SCREEN_ON on cancel lets the screen turn off again.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
