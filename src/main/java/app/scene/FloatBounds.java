/*
 * Mutable float rectangle whose constructor takes left, right, top, bottom in that order; toString
 * shows each axis as a start -> end range.
 */
package app.scene;

public final class FloatBounds {

    public float left;
    public float right;
    public float top;
    public float bottom;

    public FloatBounds(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "Left: " + left + " -> " + right + " Top: " + top + " -> " + bottom;
    }

}
