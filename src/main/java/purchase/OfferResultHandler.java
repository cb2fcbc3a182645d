package purchase;

import app.animation.fragments.BoardDetailFragment;
import app.callbacks.MultiActionListener;
import offers.OfferHandler;

/**
 * Replayed after the purchase screen that showPurchaseIfNeeded opened: the board is saved as it
 * would have been without the offer.
 */
public final class OfferResultHandler implements OfferHandler {
    public final BoardDetailFragment fragment;

    public OfferResultHandler(BoardDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.boardService != null) {
            fragment.boardService.save(new MultiActionListener(fragment, 6));
        }
    }
}
