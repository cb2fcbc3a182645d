/*
 * Mutable pair of float coordinates set at construction.
 */
package app.scene;

public final class FloatPoint {

    public float pointX;
    public float pointY;

    public FloatPoint(float pointX, float pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }

}
