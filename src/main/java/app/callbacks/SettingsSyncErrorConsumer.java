/*
 * Error callback for a settings sync. Whatever value it receives, it resets the client, gives the
 * activity a new device Single, dismisses the popup and shows the default error text.
 */
package app.callbacks;

import app.functions.PurchaseCallback;
import app.sandbox.client.SandboxClient;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;

public final class SettingsSyncErrorConsumer implements PurchaseCallback {
    public final SettingsActivity activity;
    public final SandboxClient controller;
    public final PopupDone popup;

    public SettingsSyncErrorConsumer(SettingsActivity activity, SandboxClient controller,
                                     PopupDone popup) {
        this.activity = activity;
        this.controller = controller;
        this.popup = popup;
    }

    @Override
    public final void accept(Object obj) {
        controller.reset();
        // The device Single is created after reset, so it comes from the reset client.
        activity.deviceSingle = controller.createDeviceSingle();
        popup.dismiss();
        activity.showErrorMessage(activity.getString(R.string.default_error_text));
    }
}
