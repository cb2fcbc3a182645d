/*
 * Animates FrameAnimationFragment's alignment view on each ValueAnimator frame. It sets the bottom
 * margin of the given layout params to the animated Integer, asks the alignment image to lay out
 * again, and sets the overlay, the save and cancel buttons and the image grid to an alpha of one
 * minus the animated fraction.
 */
package app.animation.fragments;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class BottomMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final FrameAnimationFragment fragment;
    public final ConstraintLayout.LayoutParams marginParams;

    public BottomMarginUpdater(FrameAnimationFragment fragment, ConstraintLayout.LayoutParams params) {
        this.fragment = fragment;
        this.marginParams = params;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.MarginLayoutParams marginLayoutParams = this.marginParams;
        int i = FrameAnimationFragment.INITIAL_FLAG;
        // The animator must produce Integer values, because of this cast.
        marginLayoutParams.setMargins(0, 0, 0, (Integer) animation.getAnimatedValue());
        this.fragment.alignmentImageView.requestLayout();
        // For example, at fraction 0.25 the overlay, buttons and grid sit at alpha 0.75, and at
        // the end they are fully transparent.
        float fraction = 1.0f - animation.getAnimatedFraction();
        this.fragment.alignmentOverlay.setAlpha(fraction);
        this.fragment.alignmentSaveButton.setAlpha(fraction);
        this.fragment.alignmentCancelButton.setAlpha(fraction);
        this.fragment.alignmentImageView.setGridAlpha(fraction);
    }
}
