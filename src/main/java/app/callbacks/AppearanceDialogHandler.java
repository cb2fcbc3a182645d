/*
 * Opens a single-choice dialog for one of two appearance settings of an AppearanceActivity. It
 * attaches a listener that carries the clicked list position, so the chosen value can later be
 * saved and that row redrawn.
 */
package app.callbacks;

import android.app.Activity;

import app.adapters.SettingsAdapter;
import app.dialog.SingleChoiceDialog;
import app.settings.DialogChoiceBase;
import sandbox.art.sandbox.activities.AppearanceActivity;

public final class AppearanceDialogHandler extends DialogChoiceBase {
    public final AppearanceActivity activity;
    public final Activity context;

    public AppearanceDialogHandler(AppearanceActivity activity, Activity context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onChoiceSelected(int choice, Integer settingType, SettingsAdapter.BaseViewHolder holder) {
        // settingType 0 opens the theme mode dialog and 1 the view mode dialog, and any other
        // value shows nothing. settingType is unboxed here, so null throws.
        if (settingType == 0) {
            SingleChoiceDialog dialog = new SingleChoiceDialog(context, activity.themeModeSetting);
            dialog.listener = new ValueChangeListener(this, choice);
            dialog.show2();
        } else if (settingType == 1) {
            SingleChoiceDialog dialog = new SingleChoiceDialog(context, activity.viewModeSetting);
            // choice becomes ViewModeListener's position, the row it replaces once a different
            // view mode is picked.
            dialog.listener = new ViewModeListener(this, choice);
            dialog.show2();
        }
    }
}
