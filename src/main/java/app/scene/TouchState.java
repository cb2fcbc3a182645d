/*
 * Touch distance plus a moved flag that AnimatorStateListener sets while an animation runs.
 */
package app.scene;

public final class TouchState {
    public float distance;
    public boolean moved;
}
