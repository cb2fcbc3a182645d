/*
 * View size given at construction, plus zoom, translation, velocity and pointer counts that start
 * at zero.
 */
package app.scene;

public final class ViewTransform {

    public float zoom;
    public int pressedCount;
    public float velocity;
    public float translateX;
    public float translateY;
    public int viewWidth;
    public int viewHeight;
    public int activePointers;

    public ViewTransform(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

}
