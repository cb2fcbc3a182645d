package app.animation.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the frame button's fade when the animation header is toggled: once the header has
 * collapsed, the faded-out button is hidden.
 */
public final class HeaderToggleListener extends AnimatorListenerAdapter {
    public final FrameAnimationFragment fragment;
    public final boolean headerWasExpanded;

    public HeaderToggleListener(FrameAnimationFragment fragment, boolean headerWasExpanded) {
        this.fragment = fragment;
        this.headerWasExpanded = headerWasExpanded;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (headerWasExpanded && fragment.frameButton != null) {
            fragment.frameButton.setVisibility(View.GONE);
        }
    }
}
