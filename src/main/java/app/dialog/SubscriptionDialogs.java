/*
 * Shows the subscription-suspended alert. Its positive button goes through
 * SubscriptionClickListener kind 0, which opens subscription management and finishes the activity.
 */
package app.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.DialogDismissListener2;

import sandbox.art.sandbox.R;

public final class SubscriptionDialogs {
    public static void showSubscriptionSuspendedDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back presses and outside taps cannot close it; the user has to pick
        // one of the two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.in_app_subscription_suspended_alert_title);
        builder.setMessage(R.string.in_app_subscription_suspended_alert_message);
        builder.setPositiveButton(R.string.in_app_subscription_suspended_alert_action_positive,
                new SubscriptionClickListener(activity, 0));
        builder.setNegativeButton(R.string.in_app_subscription_suspended_alert_action_negative,
                new DialogDismissListener2(1));
        builder.show();
    }
}
