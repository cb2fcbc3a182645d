/*
 * Confirms an alias dialog for one family member: the typed text becomes the member's alias, the
 * settings screen's loading indicator appears, and the family manager's service is asked for the
 * account with a callback built around the manager, the member and an adapter bound to the
 * activity.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;

import app.tasks.CallbackAdapter;
import messaging.ResultCallback;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.repositories.entities.Account;

public final class AliasSaveClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final EditText aliasField;
    public final Account.FamilyMember member;

    public AliasSaveClickListener(SettingsActivity settingsActivity, EditText editText, Account.FamilyMember familyMember) {
        this.activity = settingsActivity;
        this.aliasField = editText;
        this.member = familyMember;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Set before the request, so the member object handed to the callback already holds the
        // new alias.
        this.member.setAccountAliasName(this.aliasField.getText().toString());
        // Loading is shown while the member is added with the account once that is loaded.
        this.activity.loadingIndicator.show();
        this.activity.familyManager.service.requestAccount(new ResultCallback(this.activity.familyManager, this.member, new CallbackAdapter(4, this.activity, this.member), 3));
    }
}
