package animation;

import android.animation.ValueAnimator;

import app.core.TaskDispatcher;
import app.events.DispatchAdapter;
import app.render.BoardRenderer;
import app.scene.SceneState;

/**
 * Special controller object which manage shimmer animation.
 */
public final class ShimmerController {
    public final SceneState host;
    public final BoardRenderer state;
    public final ShimmerListener callback;
    public final AnimationEndListener listener;
    public ValueAnimator animator;

    /**
     * The TaskDispatcher is kept as the ShimmerListener; the update listener casts it back to
     * TaskDispatcher.
     */
    public ShimmerController(
        BoardRenderer state, SceneState host, TaskDispatcher callback, DispatchAdapter listener) {
        this.state = state;
        this.host = host;
        this.callback = callback;
        this.listener = listener;
    }

    public boolean isAnimating() {
        return animator != null && (animator.isStarted() || animator.isRunning());
    }

    /**
     * Start an endlessly repeating animation when an overlay or decorator is present and no
     * animation is running yet.
     */
    public void startPulse() {
        // isAnimating also counts the 150 ms start delay, so a repeated call never stacks a second
        // animator.
        if ((state.overlay != null || state.decorator != null) && !isAnimating()) {
            // The int values are never read by the update listener; the animator serves only as a
            // per-frame tick.
            animator = ValueAnimator.ofInt(Integer.MIN_VALUE, Integer.MAX_VALUE);
            animator.setStartDelay(150);
            // With infinite repeats the animator never ends by itself and keeps ticking until
            // cancelled elsewhere.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(new AnimationUpdateListener(this, 0));
            animator.start();
        }
    }

    public interface ShimmerListener {
    }
}
