/*
 * Result callback that moves an outcome to the UI thread: the error, the result and the stored row
 * index and holder are packed into a MemberUpdateTask run on the settings activity.
 */
package app.callbacks;

import app.adapters.SettingsAdapter;
import app.sandbox.boards.ContextHolder;
import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsResultCallback implements ContextHolder.ResultCallback {
    public final SettingsActivity activity;
    public final int index;
    public final SettingsAdapter.BaseViewHolder helper;

    public SettingsResultCallback(int i, SettingsActivity settingsActivity, SettingsAdapter.BaseViewHolder baseViewHolder) {
        this.activity = settingsActivity;
        this.index = i;
        this.helper = baseViewHolder;
    }

    @Override
    public final void onResult(Throwable th, Object obj) {
        // The result must be a Boolean or null; any other type fails this cast.
        this.activity.runOnUiThread(new MemberUpdateTask(this.index, (Boolean) obj, th, this.activity, this.helper));
    }
}
