/*
 * Relays purchase results from a PurchaseListener to an InAppActivity on the activity's UI thread.
 * Errors go to a ShowErrorTask that shows them, and success posts a DeferredAction built with code
 * 2.
 */
package app.callbacks;

import app.core.DeferredAction;
import app.sandbox.boards.PurchaseListener;
import sandbox.art.sandbox.activities.InAppActivity;

public final class ApiCallbackDispatcher implements PurchaseListener {
    public final InAppActivity activity;

    public ApiCallbackDispatcher(InAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(Throwable error) {
        this.activity.runOnUiThread(new ShowErrorTask(this, error));
    }

    @Override
    public final void onSuccess() {
        this.activity.runOnUiThread(new DeferredAction(this, 2));
    }
}
