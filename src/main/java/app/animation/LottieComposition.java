/*
 * Holds one parsed animation: frame range and rate, bounds, layers as both a list and a long-keyed
 * map, precomposition layer lists, fonts, glyphs, images and markers, plus a performance tracker
 * and collected warnings. All of these fields are public and are set from outside. The query
 * methods read them without checks, so getMarker needs markers set and toString needs layers set.
 */
package app.animation;

import android.graphics.Rect;

import com.airbnb.lottie.model.layer.Layer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger;

public final class LottieComposition {
    public final PerformanceTracker perfTracker = new PerformanceTracker();
    public final HashSet<String> warnings = new HashSet<>();
    public int warningCount = 0;
    public Rect bounds;
    public float endFrame;
    public float frameRate;
    public Map<String, model.Font> fonts;
    public Map<String, ImageAsset> images;
    public List<model.Marker> markers;
    public Map<String, List<Layer>> precomps;
    public float startFrame;
    public collection.SparseArray<model.FontCharacter> characters;
    public collection.LongSparseArray<Layer> layerMap;
    public List<Layer> layers;
    public boolean hasDashPattern;

    /**
     * Each call logs, but the set keeps one copy per distinct text, so a warning raised twice is
     * logged twice and stored once.
     */
    public final void addWarning(String msg) {
        Logger.warning(msg);
        this.warnings.add(msg);
    }

    /**
     * Frame count over frames per second gives seconds, and times 1000 gives milliseconds, cut to
     * a whole number through the long cast: start 0, end 90 at 30 fps gives 3000.0.
     */
    public final float getDuration() {
        return (float) ((long) ((this.endFrame - this.startFrame) / this.frameRate * 1000.0f));
    }

    /**
     * Scans in list order and returns the first marker whose name equals markerName, ignoring
     * case, or null if none does.
     */
    public final model.Marker getMarker(String markerName) {
        int markerCount = 0;
        int size = this.markers.size();
        while (markerCount < size) {
            model.Marker marker = this.markers.get(markerCount);
            int markerName1 = marker.name.equalsIgnoreCase(markerName) ? 1 : 0;
            boolean isMarkerName = false;

            if (markerName1 == 0) {

                String markerName2 = marker.name;

                //if the marker's name ends with \r, compare it without that character
                if (markerName2.endsWith("\r")) {
                    markerName2 = markerName2.substring(0, markerName2.length() - 1);
                    isMarkerName = markerName2.equalsIgnoreCase(markerName);
                }
            }

            if (markerName1 != 0 || isMarkerName) {
                return marker;
            }
            ++markerCount;
        }

        return null;
    }

    @Override
    public final String toString() {
        // Appends each layer's a("\t") text in list order after the header line.
        StringBuilder sb = new StringBuilder("LottieComposition:\n");
        Iterator<Layer> it = this.layers.iterator();
        while (it.hasNext()) {
            sb.append(it.next().a("\t"));
        }
        return sb.toString();
    }
}
