/*
 * Mutable x and y offset; the no-argument constructor leaves both at zero.
 */
package app.scene;

public final class OffsetPoint {

    public float offsetX;
    public float offsetY;

    public OffsetPoint() {
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public OffsetPoint(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

}
