/*
 * A touch sample with a position and timestamp, plus an index field.
 */
package app.scene;

import java.util.Objects;

public final class StrokePoint {

    public int index;
    public float x;
    public float y;
    public long timestamp;

    public StrokePoint(float x, float y, long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (null == obj || StrokePoint.class != obj.getClass()) {
            return false;
        }

        StrokePoint strokePoint = (StrokePoint) obj;
        // Equality uses only x and y, so samples at the same spot are equal and hash alike
        // whatever their time or index. Float.compare treats NaN as equal to NaN and 0.0 as
        // different from -0.0.
        return Float.compare(strokePoint.x, x) == 0
                && Float.compare(strokePoint.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

}
