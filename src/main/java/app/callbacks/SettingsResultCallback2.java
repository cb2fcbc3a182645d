/*
 * Passes an asynchronous Boolean result or error to the UI thread, where a FamilyMemberRunnable
 * handles it with the stored index, activity and view holder.
 */
package app.callbacks;

import app.adapters.SettingsAdapter;
import app.sandbox.boards.ContextHolder;
import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsResultCallback2 implements ContextHolder.ResultCallback {
    public final SettingsActivity activity;
    public final int index;
    public final SettingsAdapter.BaseViewHolder callback;

    public SettingsResultCallback2(int i, SettingsActivity activity, SettingsAdapter.BaseViewHolder callback) {
        this.activity = activity;
        index = i;
        this.callback = callback;
    }

    @Override
    public final void onResult(Throwable e, Object o) {
        // The untyped result is cast to Boolean; a null result passes through as null.
        Boolean enabled = (Boolean) o;
        activity.runOnUiThread(new FamilyMemberRunnable(index, enabled, e, activity, callback));
    }
}
