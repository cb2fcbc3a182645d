/*
 * Zoom state bounded by a min of 1 and a max of 5.5, plus the focus and factor of the current
 * scale gesture.
 */
package app.scene;

public final class SceneScale {
    public float min;
    public float max;
    public float current;
    public float gestureFactor;
    public float gestureFocusX;
    public float gestureFocusY;
    public float previous;

    public SceneScale() {
        this.gestureFactor = 1;
        // Focus and the previous scale start at -1 rather than 0.
        this.gestureFocusX = -1;
        this.gestureFocusY = -1;
        this.previous = -1;
        this.min = 1;
        this.max = 5.5F;
        this.current = 1;
    }

    /**
     * Maps the current scale onto 0..1 within the range: 1 gives 0, 3.25 gives 0.5 and 5.5 gives
     * 1. Scales outside min..max fall outside 0..1, and equal min and max yield NaN or infinity.
     */
    public final float fraction() {
        return (current - min) / (max - min);
    }

    @Override
    public String toString() {
        // previous is not included.
        return "GameSceneScale{" +
                "min=" + min +
                ", max=" + max +
                ", current=" + current +
                ", gestureFactor=" + gestureFactor +
                ", gestureFocusX=" + gestureFocusX +
                ", gestureFocusY=" + gestureFocusY +
                '}';
    }

}
