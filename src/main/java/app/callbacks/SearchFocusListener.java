/*
 * Switches the main screen into and out of search mode as the search field gains or loses focus.
 * Gaining focus fades in the overlay and shows the history or runs the current query again; losing
 * focus hides the overlay at once.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import sandbox.art.sandbox.activities.MainScreenActivity;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final MainScreenActivity activity;

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        MainScreenActivity activity = this.activity;
        if (hasFocus) {
            View overlay = activity.searchOverlay;
            // 8 is View.GONE; the fade starts only from a gone overlay, cancelling any pending
            // animation and starting from zero alpha so it runs the full 300 ms.
            if (overlay != null && overlay.getVisibility() == 8) {
                activity.searchOverlay.animate().cancel();
                activity.searchOverlay.setAlpha(0.0F);
                activity.searchOverlay.setVisibility(View.VISIBLE);
                activity.searchOverlay.animate().alpha(1.0F).setDuration(300L).start();
            }
            // An empty query shows the history; a non-empty one clears the listed boards before
            // searching again.
            if (TextUtils.isEmpty(activity.getSearchQuery())) {
                activity.showSearchHistory();
            } else if (activity.getSearchQuery().length() >= 1) {
                activity.boardsFragment.adapter.clearBoards();
                activity.performSearch();
            }
            // The translucent navigation flag is cleared while the field has focus and set again
            // when focus leaves.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View overlay = activity.searchOverlay;
            // 0 is View.VISIBLE; the overlay is hidden immediately, with no fade.
            if (overlay != null && overlay.getVisibility() == 0) {
                activity.searchOverlay.setVisibility(View.GONE);
            }
        }
    }

    public SearchFocusListener(MainScreenActivity activity) {
        this.activity = activity;
    }
}
