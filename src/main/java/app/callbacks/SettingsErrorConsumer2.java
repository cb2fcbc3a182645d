/*
 * Error consumer for the settings screen that logs the throwable, checks the boolean switch at the
 * stored position again and shows the default error text. It is the failure path when disabling
 * analytics consent, and it puts the switch back on.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SettingsAdapter;
import logging.Logger;

import io.reactivex.functions.Consumer;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsErrorConsumer2 implements Consumer {
    public final SettingsActivity activity;
    public final int position;

    public SettingsErrorConsumer2(SettingsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void accept(Object obj) {
        SettingsActivity settingsActivity = this.activity;
        int i = this.position;
        // The stream delivers the error as Object; anything other than a Throwable fails this
        // cast.
        Throwable t = (Throwable) obj;

        Logger.log(t);
        RecyclerView.ViewHolder holder = settingsActivity.recyclerView.findViewHolderForAdapterPosition(i);
        // A row that is not laid out gives null and is skipped, so only the error message appears.
        if (holder instanceof SettingsAdapter.BooleanViewHolder) {
            ((SettingsAdapter.BooleanViewHolder) holder).switchView.setChecked(true);
        }
        settingsActivity.showErrorMessage(settingsActivity.getResources().getString(R.string.default_error_text));
    }
}
