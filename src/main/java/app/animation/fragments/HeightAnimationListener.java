/*
 * On each animator frame, sets the frames layout height to the animated integer and gives the
 * sliding layout a bottom margin of that height plus the fixed offset. It then re-applies the
 * board controller's slide offset after the layout change.
 */
package app.animation.fragments;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class HeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final FrameAnimationFragment fragment;
    public final int offset;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        FrameAnimationFragment frameAnimationFragment = this.fragment;
        int i = this.offset;
        int i2 = FrameAnimationFragment.INITIAL_FLAG;
        frameAnimationFragment.getClass();
        // The animator must produce Integer values; an animator that produces floats would fail
        // this cast.
        Integer num = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = frameAnimationFragment.framesLayout.getLayoutParams();
        layoutParams.height = num.intValue();
        frameAnimationFragment.framesLayout.setLayoutParams(layoutParams);
        // This cast requires slidingLayout to have RelativeLayout parameters.
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) frameAnimationFragment.slidingLayout.getLayoutParams();
        // Example: height 120 with offset 40 gives a bottom margin of 160.
        layoutParams2.setMargins(0, 0, 0, num.intValue() + i);
        frameAnimationFragment.slidingLayout.setLayoutParams(layoutParams2);
        frameAnimationFragment.updateSlideOffset(frameAnimationFragment.boardController.slideOffset);
    }

    public HeightAnimationListener(FrameAnimationFragment frameAnimationFragment, int i) {
        this.fragment = frameAnimationFragment;
        this.offset = i;
    }
}
