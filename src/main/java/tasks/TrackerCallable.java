package tasks;

import app.tasks.ResultHandler;

import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.List;
import java.util.concurrent.Callable;

import sandbox.art.sandbox.stats.StatsTracker;

/**
 * Sends the preset events that the tracker has collected, then hands over its board events for
 * StatsSyncTask to send.
 */
public final class TrackerCallable implements Callable {
    public final StatsTracker tracker;

    public TrackerCallable(StatsTracker tracker, int kind) {
        this.tracker = tracker;
    }

    @Override
    public Object call() {
        List presets = tracker.take(tracker.presetEvents);
        if (!presets.isEmpty()) {
            new SingleFlatMap<>(tracker.apiClient.createDeviceSingle(), new ResultHandler(0, tracker, presets)).blockingGet();
        }
        return tracker.take(tracker.boardEvents);
    }
}
