/*
 * Callback that dismisses the settings activity's current dialog when run, and does nothing when
 * that field is null. It implements both SettingsActivity.Callback and Consumer so one instance
 * can be passed where either is expected.
 */
package app.callbacks;

import android.app.Dialog;

import app.functions.Consumer;
import sandbox.art.sandbox.activities.SettingsActivity;

public final class DismissDialogTask implements SettingsActivity.Callback, Consumer {
    public final SettingsActivity activity;

    public DismissDialogTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SettingsActivity settings = this.activity;
        Dialog dialog = settings.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
