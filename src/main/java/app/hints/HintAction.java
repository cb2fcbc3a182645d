package app.hints;

import app.animation.fragments.HintFragment;

/**
 * Replayed when the purchase screen that the hint's next button opened returns: the hint moves on
 * to the next board.
 */
public final class HintAction implements offers.OfferHandler {
    public final HintFragment fragment;

    public HintAction(HintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.viewModel.messageEvent.setValue(1);
    }
}
