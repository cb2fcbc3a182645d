/*
 * Dialog button listener that turns on analytics consent. It stores the flag, enables push, starts
 * tracking and sets the switch at the stored position to checked. The switch is updated only when
 * that row is currently laid out as a boolean row.
 */
package app.callbacks;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SettingsAdapter;
import app.bootstrap.App;

import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsEnableListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int position;

    public SettingsEnableListener(SettingsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsActivity settingsActivity = this.activity;
        int i = this.position;
        settingsActivity.settings.setGdprAnalyticsEnabled(true);
        App.init(settingsActivity.getApplication()).enablePush();
        App.startAppsFlyerTracking();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and null
        // fails the instanceof check.
        RecyclerView.ViewHolder holder = settingsActivity.recyclerView.findViewHolderForAdapterPosition(i);
        if (holder instanceof SettingsAdapter.BooleanViewHolder) {
            ((SettingsAdapter.BooleanViewHolder) holder).switchView.setChecked(true);
        }
    }
}
