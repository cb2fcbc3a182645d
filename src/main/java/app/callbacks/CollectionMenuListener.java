/*
 * Saves and leaves edit mode when the collection activity reports changes; with no changes the
 * menu click does nothing.
 */
package app.callbacks;

import android.view.MenuItem;

import sandbox.art.sandbox.activities.CollectionActivity;

public final class CollectionMenuListener implements MenuItem.OnMenuItemClickListener {
    public final CollectionActivity activity;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        CollectionActivity collectionActivity = this.activity;
        if (collectionActivity.isChanged()) {
            collectionActivity.saveChanges();
            collectionActivity.finishEditing();
        }
        // Returning false leaves the event unconsumed, so normal menu handling still runs.
        return false;
    }

    public CollectionMenuListener(CollectionActivity collectionActivity) {
        this.activity = collectionActivity;
    }
}
