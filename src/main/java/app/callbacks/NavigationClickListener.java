/*
 * Click handler whose behavior is picked by a type code, with its two Object fields cast to match.
 * Type 0 opens the settings screen for a result from the main screen with a fade transition. Any
 * other type reports a similar-boards click from a board row to the adapter's listener.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BoardsListAdapter;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.SettingsActivity;

public final class NavigationClickListener implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;

    public NavigationClickListener(final int type, final Object first, final Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.type) {
            case 0: {
                final Activity mainScreenActivity = (MainScreenActivity) this.first;
                // The second object serves only as the Intent's context, while the first starts
                // the activity and receives the result.
                final Context context = (Activity) this.second;
                mainScreenActivity.startActivityForResult(new Intent(context, SettingsActivity.class), MainScreenActivity.REQUEST_CODE_SETTINGS);
                // The transition is applied right after startActivityForResult so it applies to this
                // launch.
                mainScreenActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fake_fade_out);
                return;
            }
            default: {
                final BoardsListAdapter.BoardViewHolder boardViewHolder = (BoardsListAdapter.BoardViewHolder) this.first;
                final BoardsListAdapter.BoardViewHolder boardViewHolder2 = (BoardsListAdapter.BoardViewHolder) this.second;
                final int position = boardViewHolder.getAdapterPosition();
                // NO_POSITION is returned while the holder has no current adapter position, and
                // such clicks are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    final BoardsListAdapter adapter = boardViewHolder.adapter;
                    // The adapter position is converted through toDataIndex before reaching the
                    // listener. The listener receives the second holder, not necessarily the one
                    // whose position was read.
                    adapter.listener.onSimilarClicked(boardViewHolder2, adapter.toDataIndex(position));
                }
                return;
            }
        }
    }
}
