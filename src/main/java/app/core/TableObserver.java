/*
 * Forwards Room table invalidations to its TrackingLiveData by running that object's invalidate
 * task on the main thread, directly if it is already there and otherwise by posting it.
 */
package app.core;

import java.util.Set;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.InvalidationTracker;

public final class TableObserver extends InvalidationTracker.Observer {
    public final TrackingLiveData liveData;

    public TableObserver(TrackingLiveData liveData, String[] tables) {
        super(tables);
        this.liveData = liveData;
    }

    @Override
    public final void onInvalidated(Set<String> tables) {
        ArchTaskExecutor instance = ArchTaskExecutor.getInstance();
        Runnable task = liveData.invalidateTask;
        // Running inline avoids an extra post when already on the main thread.
        if (instance.isMainThread()) {
            task.run();
        } else {
            instance.postToMainThread(task);
        }
    }
}
