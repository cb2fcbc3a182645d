package app.offers;

import android.app.Activity;

import app.animation.fragments.BoardDetailFragment;

/**
 * Replayed when the purchase screen that a back press opened returns: the back press goes on.
 */
public final class OfferHandler implements offers.OfferHandler {
    public final BoardDetailFragment fragment;

    public OfferHandler(BoardDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.onBackPressed();
        }
    }
}
