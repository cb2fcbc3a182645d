package app.fill;

import android.util.Pair;

import java.util.Comparator;

/**
 * Orders (cell, distance) pairs by distance, nearest first.
 */
public final class DistanceComparator implements Comparator<Pair<?, Float>> {

    @Override
    public int compare(Pair<?, Float> a, Pair<?, Float> b) {
        return Float.compare(a.second, b.second);
    }
}
