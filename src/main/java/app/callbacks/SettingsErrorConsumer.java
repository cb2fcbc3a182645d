package app.callbacks;

import app.sandbox.client.SandboxClient;
import io.reactivex.functions.Consumer;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;

public final class SettingsErrorConsumer implements Consumer {
    public final SettingsActivity activity;
    public final SandboxClient controller;
    public final PopupDone dialog;

    public SettingsErrorConsumer(SettingsActivity activity, SandboxClient controller, PopupDone dialog) {
        this.activity = activity;
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object _error) {
        SettingsActivity activity = this.activity;
        SandboxClient controller = this.controller;
        PopupDone dialog = this.dialog;
        Throwable error = (Throwable) _error;
        // The client is reset before the new device single is taken, so the next attempt does not
        // reuse the failed one. The dialog is dismissed before the error message appears.
        controller.reset();
        activity.deviceSingle = controller.createDeviceSingle();
        dialog.dismiss();
        activity.showErrorMessage(activity.getString(R.string.default_error_text));
    }
}
