/*
 * Applies the outcome of a family-access request to the settings screen, and must run on the UI
 * thread because it changes the adapter and views. On success it replaces the item at position
 * with a QR-code item built from the account id and this device's name, and the item after it with
 * a footer. On failure it stops the row's waiting state and shows an error message.
 */
package app.callbacks;

import app.adapters.SettingsAdapter;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.repositories.entities.Account;

import settings.FooterItem;
import settings.QrCodeItem;

public final class FamilyMemberRunnable implements Runnable {
    public final SettingsActivity activity;
    public final SettingsAdapter.BaseViewHolder callback;
    public final Throwable error;
    public final int position;
    /**
     * Must not be null, because run unboxes it with booleanValue.
     */
    public final Boolean success;

    public FamilyMemberRunnable(int i, Boolean bool, Throwable th, SettingsActivity settingsActivity, SettingsAdapter.BaseViewHolder baseViewHolder) {
        this.activity = settingsActivity;
        this.success = bool;
        this.position = i;
        this.callback = baseViewHolder;
        this.error = th;
    }

    @Override
    public final void run() {
        SettingsActivity settingsActivity = this.activity;
        Boolean bool = this.success;
        int i = this.position;
        SettingsAdapter.BaseViewHolder baseViewHolder = this.callback;
        Throwable th = this.error;
        if (bool.booleanValue()) {
            // The success path overwrites position and position + 1, so the footer must sit
            // directly after the clicked row.
            settingsActivity.adapter.replaceItem(i, new QrCodeItem(new Account.FamilyMember(settingsActivity.account.getId(), SettingsActivity.currentDeviceName())));
            // The footer text is the member-footer format string with the more-action text
            // inserted, and that same action text is also passed as a separate argument.
            settingsActivity.adapter.replaceItem(i + 1, new FooterItem(0, String.format(settingsActivity.getResources().getString(R.string.settings_family_access_member_footer), settingsActivity.getResources().getString(R.string.settings_family_access_footer_more_action)), settingsActivity.getResources().getString(R.string.settings_family_access_footer_more_action)));
            return;
        }
        // On failure the items stay as they are, and only the row's spinner state is reset.
        baseViewHolder.stopWaiting();
        // The default error text is used only when no throwable was passed.
        settingsActivity.showErrorMessage(th != null ? th.getMessage() : settingsActivity.getResources().getString(R.string.default_error_text));
    }
}
