/*
 * Takes the view mode picked in the dialog and, when it differs from the current one, saves it,
 * updates the row at position and refreshes the activity.
 */
package app.callbacks;

import app.dialog.SingleChoiceDialog;

public final class ViewModeListener implements SingleChoiceDialog.Listener {
    public final AppearanceDialogHandler host;
    public final int position;

    public ViewModeListener(AppearanceDialogHandler host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public final void onChoiceSelected(int i) {
        AppearanceDialogHandler host = this.host;
        int position = this.position;
        // Picking the mode already selected does nothing, so there is no preference write, row
        // update or refresh.
        if (i != host.activity.viewModeSetting.selected) {
            host.activity.preferencesHolder.preferences.edit().putInt("view_mode", i).apply();
            host.activity.viewModeSetting.selected = i;
            host.activity.itemUpdater.replaceItem(position, host.activity.viewModeSetting);
            host.activity.refresh();
        }
    }
}
