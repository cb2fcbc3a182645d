package animation;

/**
 * Notify listeners about end of animation.
 */
public interface AnimationEndListener {

    /**
     * Called when animation finished it's computation.
     */
    void onFinished();
}
