package sandbox.art.sandbox.stats;

import android.content.Context;

import app.bootstrap.ForegroundListener;
import app.bootstrap.StatsSyncTask;
import app.sandbox.client.SandboxClient;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Collects board and preset statistics events until they are taken for sending to the backend,
 * which StatsSyncTask does each time the app goes to the background.
 * Does nothing until App.init has created the instance.
 */
public final class StatsTracker implements ForegroundListener {
    public static StatsTracker instance;

    public final Gson gson = new Gson();
    public final SandboxClient apiClient;
    public final ArrayList<BoardEvent> boardEvents = new ArrayList<>();
    public final ArrayList<PresetEvent> presetEvents = new ArrayList<>();

    public StatsTracker(Context context) {
        apiClient = SandboxClient.getInstance(context);
    }

    public static void track(String boardId, BoardEvent.ACTION action) {
        StatsTracker tracker = instance;
        if (tracker != null) {
            synchronized (tracker) {
                tracker.boardEvents.add(new BoardEvent(boardId, action));
            }
        }
    }

    public static void logPresetEvent(String presetId, PresetEvent.ACTION action) {
        StatsTracker tracker = instance;
        if (tracker != null) {
            synchronized (tracker) {
                tracker.presetEvents.add(new PresetEvent(presetId, action));
            }
        }
    }

    @Override
    public void onStateChanged(boolean isInForeground) {
        if (!isInForeground) {
            new StatsSyncTask().run();
        }
    }

    /**
     * Hands over the events collected so far and starts a new batch.
     */
    public synchronized ArrayList take(ArrayList events) {
        ArrayList taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }
}
