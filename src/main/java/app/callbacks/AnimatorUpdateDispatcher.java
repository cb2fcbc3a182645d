/*
 * Sends each frame of a ValueAnimator to one of five targets, picked by the caseIndex given at
 * construction. The target is cast to the type its case expects, so pairing a caseIndex with the
 * wrong target throws ClassCastException on the first frame. Cases 0 to 3 copy the animator's
 * current value into a progress bar, a sound icon, a card fade or a board progress field. Any
 * other index drives a PageAnimator.
 */
package app.callbacks;

import android.animation.ValueAnimator;

import animation.PageAnimator;
import app.board.transition.BoardCard;
import app.zalranix.ZalraNixView;
import app.palette.SoundButtonAnimator;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ImageEditorActivity;

public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int caseIndex;
    public final Object target;

    public AnimatorUpdateDispatcher(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (caseIndex) {
            case 0:
                ((ImageEditorActivity) target).binding.progressBar.setProgress((Integer) valueAnimator.getAnimatedValue());
                break;
            case 1:
                SoundButtonAnimator soundButtonAnimator = (SoundButtonAnimator) target;
                ValueAnimator soundAnimator = valueAnimator;
                float fraction = (float) ((Float) soundAnimator.getAnimatedValue());
                // The fraction is split into thirds with strict comparisons: 0.5 picks step 1, 0.7
                // picks step 2, and exactly 0.33 or 0.66 stays on the lower step.
                int drawable = fraction > 0.66f ? R.drawable.icon_sound_step_2 : fraction > 0.33f ? R.drawable.icon_sound_step_1 : R.drawable.icon_sound_step_0;
                soundButtonAnimator.soundButton.setImageResource(drawable);
                break;
            case 2:
                BoardCard boardCard = (BoardCard) target;
                ValueAnimator animator = valueAnimator;
                boardCard.updateFade((Float) animator.getAnimatedValue());
                break;
            case 3:
                ZalraNixView zalraNixView = (ZalraNixView) target;
                zalraNixView.state.boardState.progress = (float) ((Float) valueAnimator.getAnimatedValue());
                // The progress field is written first, so a redraw, when allowed, reads the new
                // value.
                zalraNixView.redrawIfAllowed();
                break;
            default:
                PageAnimator pageAnimator = (PageAnimator) target;
                pageAnimator.callback.onFinished();
                // onFinished is called on every frame, and the animation is cancelled only once
                // the host no longer reports that it is animating.
                if (!pageAnimator.host.animating) {
                    pageAnimator.cancelAnimation();
                }
                break;
        }
    }
}
