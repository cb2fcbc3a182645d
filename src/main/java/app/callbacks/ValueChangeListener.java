/*
 * Choice listener for a single-choice dialog. When the picked option differs from the activity's
 * stored theme mode, it schedules a theme change.
 */
package app.callbacks;

import app.dialog.SingleChoiceDialog;

public final class ValueChangeListener implements SingleChoiceDialog.Listener {

    public final int index;
    public final AppearanceDialogHandler owner;

    public ValueChangeListener(AppearanceDialogHandler owner, int index) {
        this.owner = (owner);
        this.index = index;
    }

    @Override
    public final void onChoiceSelected(int choice) {
        AppearanceDialogHandler owner = this.owner;
        int index = this.index;
        // react only when the selection actually changed
        if (choice != owner.activity.themeModeSetting.selected.intValue()) {
            // Posted 50 ms later through the recycler view, carrying the new choice and this
            // listener's index.
            owner.activity.recyclerView.postDelayed(new ThemeModeRunnable(owner, choice, index), 50L);
        }
    }
}
