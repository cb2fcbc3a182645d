package app.boards;

import android.content.Context;

import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.schedulers.ExecutorScheduler;

import app.concurrent.SerialExecutors;
import app.sandbox.client.SandboxClient;
import app.store.CollectionStorage;
import app.tasks.CollectionPreparer;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

public final class CollectionRepository {

    public final CollectionStorage collectionClient;
    public final SandboxClient apiClient;
    public final Context context;

    public CollectionRepository(Context ctx) {
    this.collectionClient = new CollectionStorage(ctx);
    this.apiClient = SandboxClient.getInstance(ctx);
    this.context = ctx;
    }

    /**
     * Wraps CollectionFetchTask, which loads collections for id with no count limit.
     */
    public final ObservableObserveOn loadCollection(String id) {
        return new la.h_2<>(new CollectionFetchTask(this, id))
            .n(ta.a_2.c)
            .j(ba.a_2.a());
    }

    /**
     * Delete, prepare and update all use the executor SerialExecutors gives for the collection id,
     * so work on one collection goes through the same keyed executor.
     */
    public final aa.a_2 deleteCollection(BoardCollection collection, boolean removeFromServer) {
    return androidx.appcompat.widget.h0_2.a(new ia.d_2(
        new CollectionRemover(
            this,
            collection,
            removeFromServer
        )
    ).h(
        new ExecutorScheduler(
            SerialExecutors.Holder.INSTANCE.forKey(collection.getId())
        )
    ));
    }

    public final aa.a_2 prepareCollection(BoardCollection collection) {
        return androidx.appcompat.widget.h0_2.a(new ia.e(new CollectionPreparer(1, this, collection))
            .h(
                new ExecutorScheduler(
                    SerialExecutors.Holder.INSTANCE.forKey(collection.getId())
                )
            ));
    }

    public final aa.a_2 updateCollection(BoardCollection collection) {
        // Task type 2 saves the collection, starts the change sync and posts
        // UPDATE_AFTER_REMOVE_BOARD.
        BoardTask task = new BoardTask(this, collection, 2);
        return androidx.appcompat.widget.h0_2.a(new ia.e(task)
            .h(
                new ExecutorScheduler(
                    SerialExecutors.Holder.INSTANCE.forKey(collection.getId())
                )
            ));
    }
}
