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
        if (choice != owner.host.appearance.selectedIndex.intValue()) {
            owner.host.rootView.postDelayed(new DelayedChoiceTask(owner, choice, index), 50L);
        }
    }
}
