package app.tasks;

import android.util.Pair;

import app.sync2.CollectionStore;
import app.sync2.CollectionSyncCallback;
import app.ui.FileUtils2;

import java.io.File;
import java.util.List;

import app.tasks.n_2;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.device_content_sync.models.CollectionExchangeModel;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.stats.StatsTracker;

/**
 * kind only selects the apply branch; execute and run ignore it.
 */
public final class StatsUploadTask implements m5.a_2.a_3,
        da.a_2, da.e {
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
        n_2 a = (n_2) first;
        Iterable i = (Iterable) second;
        a.c.i(i);
        return null;
    }

    @Override
    public final Object apply(Object data) {
        switch (kind) {
            case 2: {
                CollectionStore s = (CollectionStore) first;
                Pair p = (Pair) second;
                List syncs = (List) data;
                // p.first must be a BoardCollection and p.second a CollectionExchangeModel.
                aa.a_2 c = s.storage.saveCollection((BoardCollection) p.first);
                BoardCollection c0 = (BoardCollection) p.first;
                CollectionExchangeModel model = (CollectionExchangeModel) p.second;
                CollectionSyncCallback sync = new CollectionSyncCallback(s, model, c0);
                return c.c(new ia.d_2(sync).h(ta.a_2.c)).j();
            }
            default: {
                StatsTracker s = (StatsTracker) first;
                List events = (List) second;
                // All events go out as one JSON array in a single request.
                return ((SandboxRestrictedAPI) data).submitBoardStats(s.gson.toJson(events));
            }
        }
    }

    @Override
    public final void run() {
        File tmp = (File) first;
        File target = (File) second;
        // A false return from delete() is ignored, so target is still removed when tmp is missing.
        tmp.delete();
        FileUtils2.deleteRecursively(target);
    }
}
