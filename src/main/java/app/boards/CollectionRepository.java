/*
 * Front for board collections that pairs local CollectionStorage with the sandbox client and wraps
 * each operation in a lazy Rx source. Loading runs on the io scheduler and is observed on the main
 * thread. Deleting, preparing and updating each subscribe on an executor that SerialExecutors
 * gives for the collection's id, and each returned Completable is passed through h0_2.a.
 */
package app.boards;

import android.content.Context;

import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.schedulers.ExecutorScheduler;

import app.concurrent.SerialExecutors;
import app.sandbox.client.SandboxClient;
import app.store.CollectionStorage;
import app.tasks.CollectionPreparer;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.internal.operators.completable.CompletableFromCallable;
import io.reactivex.internal.operators.observable.ObservableFromCallable;
import io.reactivex.schedulers.Schedulers;

public final class CollectionRepository {

    public final CollectionStorage collectionClient;
    public final SandboxClient apiClient;
    public final Context context;

    public CollectionRepository(Context ctx) {
    // collectionClient is the storage that CollectionRemover, CollectionFetchTask and BoardTask
    // reach through this repository.
    this.collectionClient = new CollectionStorage(ctx);
    this.apiClient = SandboxClient.getInstance(ctx);
    this.context = ctx;
    }

    public final ObservableObserveOn loadCollection(String id) {
        // Nothing is read until subscription; the Observable emits the result of
        // CollectionFetchTask for this id.
        return (ObservableObserveOn) new ObservableFromCallable<>(new CollectionFetchTask(this, id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * CollectionRemover does the work. The false flag on ExecutorScheduler leaves interruption of
     * running tasks off.
     */
    public final Completable deleteCollection(BoardCollection collection, boolean removeFromServer) {
    return androidx.appcompat.widget.h0_2.a(new CompletableFromAction(
        new CollectionRemover(
            this,
            collection,
            removeFromServer
        )
    ).subscribeOn(
        new ExecutorScheduler(
            SerialExecutors.Holder.INSTANCE.forKey(collection.getId()), false
        )
    ));
    }

    public final Completable prepareCollection(BoardCollection collection) {
        // CollectionPreparer kind 1 does the work, on an executor looked up by the same id as
        // delete and update.
        return androidx.appcompat.widget.h0_2.a(new CompletableFromCallable(new CollectionPreparer(1, this, collection))
            .subscribeOn(
                new ExecutorScheduler(
                    SerialExecutors.Holder.INSTANCE.forKey(collection.getId()), false
                )
            ));
    }

    public final Completable updateCollection(BoardCollection collection) {
        // BoardTask type 2 saves the collection, starts the sync service and posts an update
        // event; its null result is discarded.
        BoardTask task = new BoardTask(this, collection, 2);
        return androidx.appcompat.widget.h0_2.a(new CompletableFromCallable(task)
            .subscribeOn(
                new ExecutorScheduler(
                    SerialExecutors.Holder.INSTANCE.forKey(collection.getId()), false
                )
            ));
    }
}
