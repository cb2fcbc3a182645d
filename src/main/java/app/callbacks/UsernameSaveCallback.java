/*
 * Reacts to the outcome of a username dialog on the settings screen by rebuilding the username
 * cell at the stored position from the account's current username.
 */
package app.callbacks;

import app.dialog.UsernameDialog;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;

public final class UsernameSaveCallback implements UsernameDialog.Listener {
    public final SettingsActivity activity;
    public final int position;
    public final String username;

    @Override
    public final void onSuccess() {

    }

    @Override
    public final void onSubmit() {
        activity.adapter.replaceItem(position, activity.createUsernameCell(activity.account.getUsername()));
    }

    @Override
    public final void onFailure() {
        // On failure, the username captured at construction is written back into the account, the
        // cell is rebuilt from it and the default error is shown; onSuccess does nothing.
        activity.account.setUsername(username);
        activity.adapter.replaceItem(position, activity.createUsernameCell(activity.account.getUsername()));
        activity.showErrorMessage(activity.getResources().getString(R.string.default_error_text));
    }

    public UsernameSaveCallback(SettingsActivity activity, int position, String username) {
        this.activity = activity;
        this.position = position;
        this.username = username;
    }
}
