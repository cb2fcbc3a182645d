/*
 * Holds an origin point and a growing list of bounds, kept in the order they were added.
 */
package app.ui.animation;

import java.util.ArrayList;

public final class BoundsCollector {
    public float originY;
    public float originX;
    public ArrayList<FloatBounds> entries = new ArrayList<>(2);

    public final void addBounds(FloatBounds bounds) {
        entries.add(bounds);
    }
}
