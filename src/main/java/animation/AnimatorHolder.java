package animation;

import android.animation.ValueAnimator;

import app.scene.SceneState;
import app.tasks.TaskDispatcher;

/**
 * Animator object with information about animation and callbacks associated with it.
 */
public final class AnimatorHolder {
    /** Scene state which host animation. */
    public final SceneState host;

    /** Object associated with the animation. */
    public final Object tag;

    /** Animation finish event listener. */
    public AnimationEndListener listener;

    /** Animation controlling object. */
    public ValueAnimator animator;

    /**
     * The dispatcher is stored as the finish listener, so TaskDispatcher must implement
     * AnimationEndListener; the animator is left null and set later.
     */
    public AnimatorHolder(SceneState host, Object tag, TaskDispatcher listener) {
        this.host = host;
        this.tag = tag;
        this.listener = listener;
    }
}
