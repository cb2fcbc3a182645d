package app.animation.fragments;

/**
 * The drawing screen's frame alignment. Its listener is the FrameAnimationFragment that finishes
 * the alignment (core TaskDispatcher, run by default kind, finishes it with the result saved).
 */
public final class AlignmentController {
    public Listener listener;

    /**
     * Who finishes the alignment; the FrameAnimationFragment showing it.
     */
    public interface Listener {
    }
}
