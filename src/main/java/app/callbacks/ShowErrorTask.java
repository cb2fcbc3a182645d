/*
 * Runnable posted by ApiCallbackDispatcher.onError to the UI thread. It hands the dispatcher's
 * activity and the captured error to InAppActivity.showError, so the error appears on the UI
 * thread.
 */
package app.callbacks;

import sandbox.art.sandbox.activities.InAppActivity;

public final class ShowErrorTask implements Runnable {
    public final ApiCallbackDispatcher listener;
    public final Throwable error;

    public ShowErrorTask(ApiCallbackDispatcher listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        ApiCallbackDispatcher api = this.listener;
        InAppActivity.showError(api.activity, this.error);
    }
}
