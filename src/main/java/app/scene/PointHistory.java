/*
 * Copy-on-write list of stroke points with a volatile last-update time.
 */
package app.scene;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PointHistory {

    public volatile long lastUpdate;

    public List<StrokePoint> points = new CopyOnWriteArrayList<>();

}
