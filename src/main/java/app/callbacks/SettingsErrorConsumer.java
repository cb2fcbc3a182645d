package app.callbacks;

import app.sandbox.client.SandboxClient;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;

public final class SettingsErrorConsumer implements da.d_2 {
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
        // The session is reset before its state is read, so sessionState holds the state after the
        // reset. The dialog is dismissed before the error message appears.
        controller.resetSession();
        activity.sessionState = controller.getSessionState();
        dialog.dismiss();
        activity.showErrorMessage(activity.getString(R.string.default_error_text));
    }
}
