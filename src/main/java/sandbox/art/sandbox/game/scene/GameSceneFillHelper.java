package sandbox.art.sandbox.game.scene;

/**
 * The fill helper: a pulsing circle shown over the board after a number of single taps, to teach
 * that a tap on it fills the whole area of the selected colour. SceneHolder shows and animates it,
 * ColoringBoardView draws it and handles taps on it. Any fill turns it off for good.
 */
public final class GameSceneFillHelper {

    public enum MODE {
        /** Two waves: the first tap on the helper only switches to SINGLE_WAVE. */
        DOUBLE_WAVE,
        /** One wave: a tap on the helper fills. */
        SINGLE_WAVE
    }

    public volatile boolean enabled;
    public volatile boolean active;
    public volatile MODE mode = MODE.DOUBLE_WAVE;
    /** Board changes seen while enabled; SceneHolder shows the helper after enough of them. */
    public volatile int fillCount;

    public float centerX;
    public float centerY;
    public float radius;
    public float hitRadius;
    public float outerRadius;
    public float innerRadius;
    public float ringStrokeWidth;
    public float strokeWidth;
    public int ringAlpha;
    public int outerAlpha;
    public int innerAlpha;

    /**
     * Turning the helper off also hides it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            active = false;
        }
    }

    /**
     * SINGLE_WAVE hides the inner wave.
     */
    public void switchMode(MODE mode) {
        this.mode = mode;
        if (mode == MODE.SINGLE_WAVE) {
            innerAlpha = 0;
        }
    }
}
