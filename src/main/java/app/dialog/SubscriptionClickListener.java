/*
 * Click handler for two dialogs, chosen by kind. Kind 0 opens the store's subscription management
 * page and finishes the activity. Any other kind closes the dialog and starts a login on a
 * LoginFragment.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import auth.LoginFragment;

public final class SubscriptionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                Activity activity = (Activity) this.target;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                // Starts the page only when some app can handle the intent, which avoids
                // ActivityNotFoundException on a device without one; the activity finishes either
                // way.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
                activity.finish();
                return;
            default:
                LoginFragment loginFragment = (LoginFragment) this.target;
                int initialState = LoginFragment.INITIAL_STATE;
                dialogInterface.dismiss();
                loginFragment.busy = true;
                loginFragment.login();
                return;
        }
    }

    public SubscriptionClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
