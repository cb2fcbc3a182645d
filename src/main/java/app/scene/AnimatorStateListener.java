/*
 * Ties an animation's run to the owner's scene touch state: the moved flag is set when the
 * animation starts and cleared when it ends or is cancelled.
 */
package app.scene;

import android.animation.Animator;

public final class AnimatorStateListener implements Animator.AnimatorListener {

    public final HighlightOverlay owner;

    public AnimatorStateListener(HighlightOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        owner.scene.touch.moved = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        owner.scene.touch.moved = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        owner.scene.touch.moved = false;
    }

    /**
     * A repeat leaves the moved flag as it is.
     */
    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
