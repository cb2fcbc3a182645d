package app.animation.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the closing of the alignment layout: overlay and buttons stay at alpha 0 for the next
 * opening and the layout is hidden.
 */
public final class DragResetListener extends AnimatorListenerAdapter {
    public final FrameAnimationFragment fragment;

    public DragResetListener(FrameAnimationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.alignmentOverlay.setAlpha(0.0F);
        fragment.alignmentSaveButton.setAlpha(0.0F);
        fragment.alignmentCancelButton.setAlpha(0.0F);
        fragment.alignmentLayout.setVisibility(View.GONE);
    }
}
