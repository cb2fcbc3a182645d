/*
 * Holds two captured objects and a kind for several callbacks. execute marks a batch of events as
 * sent, and apply either chains a collection update with its sync step or submits board stats. run
 * removes a temporary file and a target directory. Only apply looks at kind.
 */
package app.tasks;

import android.util.Pair;

import app.sync2.CollectionStore;
import app.sync2.CollectionSyncCallback;
import app.ui.FileUtils2;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.device_content_sync.models.CollectionExchangeModel;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.stats.StatsTracker;

public final class StatsUploadTask implements SynchronizationGuard.CriticalSection,
        Action, Function {
    public final Object first;
    public final Object second;
    public final int kind;

    public StatsUploadTask(int kind, Object ctx, Object payload) {
        this.kind = kind;
        this.first = ctx;
        this.second = payload;
    }

    @Override
    public final Object execute() {
        TaskOwner a = (TaskOwner) first;
        Iterable i = (Iterable) second;
        // Passes the whole iterable from second to the event store as successful; null is returned
        // because the critical section has no result.
        a.eventStore.recordSuccess(i);
        return null;
    }

    @Override
    public final Object apply(Object data) {
        switch (kind) {
            case 2: {
                CollectionStore s = (CollectionStore) first;
                Pair p = (Pair) second;
                List syncs = (List) data;
                // andThen makes the collection update complete before CollectionSyncCallback runs,
                // and the sync step itself runs on the io scheduler. If the update fails, the sync
                // step is skipped and the error reaches the Observable.
                Completable c = s.storage.updateCollection((BoardCollection) p.first);
                BoardCollection c0 = (BoardCollection) p.first;
                CollectionExchangeModel model = (CollectionExchangeModel) p.second;
                CollectionSyncCallback sync = new CollectionSyncCallback(s, model, c0);
                return c.andThen(new CompletableFromAction(sync).subscribeOn(Schedulers.io())).toObservable();
            }
            default: {
                StatsTracker s = (StatsTracker) first;
                List events = (List) second;
                // The event list from second is serialized with the tracker's Gson and submitted
                // through the API passed in as data.
                return ((SandboxRestrictedAPI) data).submitBoardStats(s.gson.toJson(events));
            }
        }
    }

    @Override
    public final void run() {
        File tmp = (File) first;
        File target = (File) second;
        // The boolean from delete is ignored, so target is still deleted recursively when tmp was
        // missing or could not be removed.
        tmp.delete();
        FileUtils2.deleteRecursively(target);
    }
}
