package app.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;

import app.callbacks.MemberUpdateTask;
import app.tasks.CallbackAdapter;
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
        // The alias is set on the member before the update task is queued, so the task receives
        // the new name. An empty field sets an empty alias.
        this.member.setAccountAliasName(this.aliasField.getText().toString());
        // Loading is shown on the family row while the update runs on the family manager's
        // executor.
        this.activity.familyHolder.showLoading();
        this.activity.familyManager.executor.execute(new MemberUpdateTask(this.activity.familyManager, this.member, new CallbackAdapter(4, this.activity, this.member), 3));
    }
}
