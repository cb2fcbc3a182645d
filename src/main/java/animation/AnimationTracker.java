package animation;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import app.scene.SceneState;

/**
 * Passive tracking object to check if animation is in progress and manage it's completion event.
 */
public final class AnimationTracker {
    /** Scene state which host animation. */
    public final SceneState host;
    /** Object which should be locked to concurrent changes. */
    public final Object lock;
    /** Animation finish event listener. */
    public final AnimationEndListener callback;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread built the
     * tracker.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Animation controlling object. */
    public ValueAnimator animator = new ValueAnimator();

    public AnimationTracker(SceneState host, Object lock, AnimationEndListener callback) {
        this.host = host;
        this.lock = lock;
        this.callback = callback;
    }

    /**
     * isStarted also covers the start-delay period before isRunning turns true; the initial
     * unstarted animator reports false.
     */
    public boolean isAnimating() {
        return animator != null && (animator.isStarted() || animator.isRunning());
    }
}
