package app.callbacks;

import android.content.DialogInterface;

import app.adapters.SettingsAdapter;
import app.tasks.CompositeCallback;
import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsRefreshClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final SettingsAdapter.BaseViewHolder helper;
    public final int index;

    public SettingsRefreshClickListener(int i, SettingsActivity settingsActivity, SettingsAdapter.BaseViewHolder baseViewHolder) {
        this.activity = settingsActivity;
        this.helper = baseViewHolder;
        this.index = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The row waits while the family is left with the account once that is loaded. The result
        // comes back with the same index and holder.
        this.helper.startWaiting();
        this.activity.familyManager.service.requestAccount(new CompositeCallback(4, this.activity.familyManager, new SettingsResultCallback2(this.index, this.activity, this.helper)));
    }
}
