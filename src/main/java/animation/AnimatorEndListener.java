package animation;

import android.animation.Animator;

/**
 * Clean up data associated with animation basing on emitted animation end event.
 */
public final class AnimatorEndListener implements Animator.AnimatorListener {
    /** Object with dangling data. */
    public final AnimationTracker owner;

    public AnimatorEndListener(AnimationTracker owner) {
        this.owner = owner;
    }

    @Override public void onAnimationStart(Animator animation) {}
    @Override public void onAnimationRepeat(Animator animation) {}
    @Override public void onAnimationCancel(Animator animation) {}

    /**
     * Clean up animation data and notify registered callback about animation completion.
     */
    @Override public void onAnimationEnd(Animator animation) {
        // Android also fires onAnimationEnd after a cancel, so this cleanup runs on cancellation
        // too; the flags are reset under the shared lock.
        synchronized (owner.lock) {
            owner.host.dirty = false;
            owner.host.bounds = null;
        }
        // The callback is invoked after the lock is released, so it never runs while holding it.
        owner.callback.onFinished();
    }
}
