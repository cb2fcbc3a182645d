package promo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the offer button's fade-in: the button's view animator keeps its listener for later
 * animations, so it is taken off again.
 */
public final class OfferButtonShowListener extends AnimatorListenerAdapter
{
    public final OfferButtonPresenter owner;

    public OfferButtonShowListener(OfferButtonPresenter owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        owner.button.animate().setListener(null);
    }
}
