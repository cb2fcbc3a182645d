/*
 * Starts a purchase, on click, of the replacement item in the promo's tier 2 bundle offer through
 * the owning PromoActivity.
 */
package app.callbacks;

import android.view.View;

import sandbox.art.sandbox.activities.PromoActivity;

public final class PromoClickListener2 implements View.OnClickListener {
    public final PromoActivity activity;

    public PromoClickListener2(final PromoActivity activity, final org.solovyev.android.checkout.Sku checkout) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.purchase(activity.promo.offer.tier_2.bundleReplacement.replacement);
    }
}
