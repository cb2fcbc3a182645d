/*
 * Single-choice listener for the settings screen. It saves the chosen index as the double-tap mode
 * preference, rebuilds that option cell from the new value and puts the new cell into the adapter
 * at the stored position.
 */
package app.callbacks;

import settings.OptionsItem;
import app.dialog.SingleChoiceDialog;

import sandbox.art.sandbox.activities.SettingsActivity;

public final class DoubleTapModeListener implements SingleChoiceDialog.Listener {
    public final SettingsActivity activity;
    public final int position;

    public DoubleTapModeListener(SettingsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onChoiceSelected(int which) {
        SettingsActivity settingsActivity = this.activity;
        int i = this.position;
        settingsActivity.settings.preferences.edit().putInt("double_tap_mode", which).apply();

        // Built after the preference write, so the new cell reflects the mode just chosen.
        OptionsItem updated = settingsActivity.createDoubleTapModeCell();

        settingsActivity.doubleTapModeCell = updated;
        settingsActivity.adapter.replaceItem(i, updated);
    }
}
