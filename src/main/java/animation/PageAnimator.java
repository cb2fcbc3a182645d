package animation;

import android.animation.ValueAnimator;
import android.util.Pair;

import app.core.MultiCallback;
import app.scene.SceneState;

/**
 * Animator holder with a pair of integer positions.
 */
public final class PageAnimator {
    /** Scene state which host animation. */
    public final SceneState host;
    /** Animation finish event listener. */
    public final AnimationEndListener callback;
    /** Animation controlling object. */
    public ValueAnimator animator;
    /** Pair of positions for the animation. */
    public Pair<Integer, Integer> pages;

    /**
     * The MultiCallback is stored as the finish callback; animator and pages stay null until
     * assigned.
     */
    public PageAnimator(SceneState host, MultiCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    /**
     * Always clears pages; the animator is cancelled and dropped only if it has started, so an
     * unstarted animator reference is kept.
     */
    public void cancelAnimation() {
        pages = null;
        if (animator != null && (animator.isStarted() || animator.isRunning())) {
            // Update listeners are detached before cancelling so the cancelled animator delivers
            // no further frames to them.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }
}
