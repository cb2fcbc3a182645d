/*
 * Passes purchase-verification results to the promo activity on its UI thread. Success calls
 * completePurchase, and an error goes to ActionRunnable kind 1 together with this callback and the
 * throwable.
 */
package app.callbacks;

import app.sandbox.boards.PurchaseListener;

import sandbox.art.sandbox.activities.PromoActivity;

public final class PromoCallback implements PurchaseListener {
    public final PromoActivity activity;

    @Override
    public final void onError(Throwable th) {
        this.activity.runOnUiThread(new ActionRunnable(1, this, th));
    }

    @Override
    public final void onSuccess() {
        this.activity.runOnUiThread(activity::completePurchase);
    }

    public PromoCallback(PromoActivity promoActivity) {
        this.activity = promoActivity;
    }
}
