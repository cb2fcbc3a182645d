package app.offers;

import app.animation.fragments.HintFragment;

/**
 * Replayed when the purchase screen that the auto-draw button opened returns: auto-draw starts only
 * if the purchase went through, else nothing happens.
 */
public final class RestoreOfferAction implements offers.OfferHandler {
    public final HintFragment fragment;

    public RestoreOfferAction(HintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.shouldShowPurchaseScreen()) {
            fragment.onAutoDrawClick();
        }
    }
}
