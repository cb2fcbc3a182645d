/*
 * Handles the billing request started from the promo screen. On success it sends the purchase's
 * SKU and token to the server through PurchaseVerifier, which reports back through a new
 * PromoCallback. On error it clears the purchasing flag, dismisses the progress popup and reports
 * a result for three response codes.
 */
package app.callbacks;

import org.solovyev.android.checkout.Purchase;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.PromoActivity;

public final class PurchaseCallback extends org.solovyev.android.checkout.EmptyRequestListener {
    public final PromoActivity activity;

    @Override
    public final void onError(int i, Exception exc) {
        PromoActivity promoActivity = this.activity;
        promoActivity.purchasing = false;
        promoActivity.popup.dismissPopup();
        // Code 6 reports with a null error, 7 with the already-own message and 2 with the
        // no-internet message. Any other code only clears the flag and closes the popup.
        if (i == 6) {
            PromoActivity.handlePurchaseResult(this.activity, null);
        } else if (i == 7) {
            PromoActivity promoActivity2 = this.activity;
            PromoActivity.handlePurchaseResult(promoActivity2, new Throwable(promoActivity2.getResources().getString(R.string.in_app_progress_error_already_own)));
        } else if (i == 2) {
            PromoActivity promoActivity3 = this.activity;
            PromoActivity.handlePurchaseResult(promoActivity3, new Throwable(promoActivity3.getResources().getString(R.string.default_error_no_internet)));
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        Purchase purchase = (Purchase) obj;
        PromoActivity promoActivity = this.activity;
        String str = purchase.sku;
        String str2 = purchase.token;
        PromoCallback promoCallback = new PromoCallback(promoActivity);
        // Verification goes through the shared client's restricted API, so its outcome arrives
        // later in PromoCallback, not here.
        app.sandbox.client.SandboxClient.getInstance(promoActivity.getApplicationContext()).requestRestrictedApi(new app.sandbox.boards.PurchaseVerifier(str, str2, promoCallback));
    }

    public PurchaseCallback(PromoActivity promoActivity) {
        this.activity = promoActivity;
    }
}
