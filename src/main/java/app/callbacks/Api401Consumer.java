/*
 * Reacts to a callback value by logging the "Api401-fixed" analytics event, asking the pager's
 * second page to schedule a stop of its refresh and, when built as recoverable, showing a dialog
 * that offers recovery or cancel. The received value itself is ignored.
 */
package app.callbacks;

import androidx.appcompat.app.AlertDialog;

import com.microsoft.appcenter.analytics.Analytics;

import app.boards3.BoardListFragment2;
import app.functions.PurchaseCallback;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.MainScreenActivity;

public final class Api401Consumer implements PurchaseCallback {
    public final MainScreenActivity activity;
    public final boolean recoverable;

    public Api401Consumer(MainScreenActivity activity, boolean recoverable) {
        this.activity = activity;
        this.recoverable = recoverable;
    }

    @Override
    public final void accept(Object obj) {
        final MainScreenActivity activity = this.activity;
        final boolean b = recoverable;
        Analytics.trackEvent("Api401-fixed");
        final MainScreenActivity.ScreenPagerAdapter pagerAdapter = activity.pagerAdapter;
        // The pager adapter may not exist yet. Page index 1 is cast to BoardListFragment2, so that
        // page must hold that fragment type.
        if (pagerAdapter != null) {
            ((BoardListFragment2) pagerAdapter.getFragment(1)).scheduleStopRefresh();
        }
        if (b) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Because the dialog is not cancelable, back presses and outside taps do not close it.
            // Only its two buttons do.
            builder.setCancelable(false);
            builder.setMessage(R.string.in_app_recovery_alert_message);
            builder.setPositiveButton(R.string.in_app_recovery_alert_action_recover, new DialogActionListener(activity, 0));
            builder.setNegativeButton(R.string.in_app_recovery_alert_action_cancel, new DismissClickListener(0));
            builder.show();
        }
    }
}
