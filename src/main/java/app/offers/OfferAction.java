package app.offers;

import app.animation.fragments.HintFragment;

/**
 * Replayed when the purchase screen that closing the hint opened returns: the close goes on.
 */
public final class OfferAction implements offers.OfferHandler {
    public final HintFragment fragment;

    public OfferAction(HintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.viewModel.messageEvent.setValue(2);
    }
}
