/*
 * Animates the alignment image's bottom margin from the animator's integer value. At the same time
 * it fades the alignment overlay, its save and cancel buttons and the image's grid from opaque at
 * the start to transparent at the end.
 */
package app.animation.fragments;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class MarginAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final FrameAnimationFragment fragment;
    public final ConstraintLayout.LayoutParams margins;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        FrameAnimationFragment frameAnimationFragment = this.fragment;
        ViewGroup.MarginLayoutParams marginLayoutParams = this.margins;
        int i = FrameAnimationFragment.INITIAL_FLAG;
        frameAnimationFragment.getClass();
        // Changing the stored parameters has no visible effect until requestLayout on the next
        // line asks for a new layout pass.
        marginLayoutParams.setMargins(0, 0, 0, (Integer) valueAnimator.getAnimatedValue());
        frameAnimationFragment.alignmentImageView.requestLayout();
        // Alpha is one minus the fraction: at fraction 0.25 each faded element gets alpha 0.75.
        float f = 1.0f - valueAnimator.getAnimatedFraction();
        frameAnimationFragment.alignmentOverlay.setAlpha(f);
        frameAnimationFragment.alignmentSaveButton.setAlpha(f);
        frameAnimationFragment.alignmentCancelButton.setAlpha(f);
        frameAnimationFragment.alignmentImageView.setGridAlpha(f);
    }

    public MarginAnimationListener(FrameAnimationFragment frameAnimationFragment, ConstraintLayout.LayoutParams layoutParams) {
        this.fragment = frameAnimationFragment;
        this.margins = layoutParams;
    }
}
