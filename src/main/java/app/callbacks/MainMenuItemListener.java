/*
 * Menu item listener that passes every click to the main screen's menu handler with null arguments
 * and returns false, so the click is not reported as consumed.
 */
package app.callbacks;

import android.view.MenuItem;

import sandbox.art.sandbox.activities.MainScreenActivity;

public final class MainMenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final MainScreenActivity activity;

    public MainMenuItemListener(MainScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MainScreenActivity mainScreenActivity = this.activity;
        mainScreenActivity.handleMenuClick(null, null);
        return false;
    }
}
