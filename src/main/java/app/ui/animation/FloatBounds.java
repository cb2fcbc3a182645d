/*
 * A mutable float rectangle with a dirty flag. setBounds takes left, right, top, bottom in that
 * order and does not touch dirty.
 */
package app.ui.animation;

public final class FloatBounds {
    public float left;
    public float right;
    public float top;
    public float bottom;
    public boolean dirty;

    public final void setBounds(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
