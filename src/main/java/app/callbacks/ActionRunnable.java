/*
 * Runnable that carries one of two deferred UI actions, chosen by kind, and keeps both targets as
 * untyped objects that run() casts back. Kind 0 turns a suggestion response into a cursor for the
 * main screen's search suggestions adapter and then schedules a suggestions updater. Every other
 * kind ends a purchase attempt on the promo screen and passes the error on. The object types must
 * match kind, or the cast fails at run time with ClassCastException.
 */
package app.callbacks;

import android.database.MatrixCursor;

import java.util.List;

import app.adapters.SuggestionCursorAdapter;

import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.PromoActivity;
import sandbox.art.sandbox.api.models.SuggestedItemModel;
import sandbox.art.sandbox.api.models.SuggestedModel;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 for search suggestions, any other value for the purchase
     * result.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainScreenActivity activity = (MainScreenActivity) this.first;
                SuggestedModel response = (SuggestedModel) this.second;
                // Nothing happens while the search view is detached, so a response that arrives
                // after the view has left the window changes no cursor and schedules no updater.
                if (activity.searchView.isAttachedToWindow()) {
                    if (response != null && response.getItems() != null) {
                        SuggestionCursorAdapter adapter = activity.suggestionsAdapter;
                        List<SuggestedItemModel> suggestions = response.getItems();

                        if (suggestions != null) {
                            // Each row fills the four columns in this order, and _id is the row
                            // counter, so three items get ids 0, 1 and 2.
                            MatrixCursor c = new MatrixCursor(new String[]{"_id", "term", "offset", "length"});
                            int i = 0;
                            for (SuggestedItemModel item : suggestions) {
                                // A missing offset or length is stored as 0; for example, an item
                                // with offset null and length 4 becomes the row values "0" and
                                // "4".
                                c.addRow(new String[]{Integer.toString(i), item.getTerm(), String.valueOf(item.getOffset() == null ? 0 : item.getOffset()), String.valueOf(item.getLength() == null ? 0 : item.getLength())});
                                i++;
                            }
                            adapter.changeCursor(c);
                        }
                        // Posted with a 10 ms delay whenever the response has a non-null item
                        // list, even an empty one.
                        activity.handler.postDelayed(new MainScreenActivity.SuggestionsUpdater(activity), 10L);
                    }
                }
                break;
            default:
                PromoCallback callback = (PromoCallback) this.first;
                Throwable t = (Throwable) this.second;
                PromoActivity promoActivity = callback.activity;
                // The purchasing flag is cleared and the popup dismissed before the result handler
                // runs, so the handler sees a screen that is no longer purchasing.
                promoActivity.purchasing = false;
                promoActivity.popup.dismissPopup();
                PromoActivity.handlePurchaseResult(callback.activity, t);
                break;
        }
    }
}
