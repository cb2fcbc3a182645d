package app.actions;

import app.animation.fragments.ColoringBoardFragment;
import offers.OfferHandler;

/**
 * A tap on an also-like board that a purchase offer interrupted; replayed when the purchase
 * screen returns.
 */
public final class AlsoLikeClickAction implements OfferHandler {
    public final ColoringBoardFragment fragment;
    public final int index;

    public AlsoLikeClickAction(ColoringBoardFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        fragment.onAlsoLikeClicked(index);
    }
}
