/*
 * On click, buys the replacement product of the promo offer's first tier.
 */
package app.callbacks;

import android.view.View;

import sandbox.art.sandbox.activities.PromoActivity;

public final class PromoClickListener implements View.OnClickListener {
    public final PromoActivity activity;

    /**
     * The product is read from the activity's promo at click time, not when the listener is built.
     */
    public PromoClickListener(PromoActivity activity, org.solovyev.android.checkout.Sku checkout) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.purchase(activity.promo.offer.tier_1.bundleReplacement.replacement);
    }
}
