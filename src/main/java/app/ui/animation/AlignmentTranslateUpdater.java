/*
 * Shifts an alignment image view's transform matrix by a growing share of a fixed motion on each
 * animation frame. The view stores the running offset, so each frame adds only the difference from
 * the last one.
 */
package app.ui.animation;

import android.animation.ValueAnimator;

import sandbox.art.sandbox.views.alignment_image.AlignmentImageView;

public final class AlignmentTranslateUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final AlignmentImageView alignmentView;
    public final float motionX;
    public final float motionY;

    public AlignmentTranslateUpdater(AlignmentImageView alignmentView, float motionX, float motionY) {
        this.alignmentView = alignmentView;
        this.motionX = motionX;
        this.motionY = motionY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is negated, so a positive animated value moves the image against
        // motionX and motionY.
        float progress = -((Float) animation.getAnimatedValue());
        // Translate only by the part not yet applied in earlier frames
        float deltaX = motionX * progress - alignmentView.appliedTranslateX;
        float deltaY = progress * motionY - alignmentView.appliedTranslateY;
        alignmentView.transformMatrix.postTranslate(deltaX, deltaY);
        // The running totals always equal motion times the latest progress. For example, motionX
        // 100 with progress 0.3 and then 0.5 gives deltas of 30 and then 20.
        alignmentView.appliedTranslateX += deltaX;
        alignmentView.appliedTranslateY += deltaY;
        alignmentView.invalidate();
    }
}
