/*
 * Runs three steps in order for one collection. The client saves it with the true flag, then an
 * intent with the change action and the collection as extra starts CollectionSyncIntentService,
 * then an UPDATE event goes to the tracker. It returns null, so callers see only completion or the
 * thrown exception.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

import app.boards.CollectionRepository;
import app.bootstrap.TrackerHolder;
import sandbox.art.sandbox.events.BoardCollectionEvent;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.services.CollectionSyncIntentService;

/**
 * Kind 1 (CollectionRepository.prepareCollection): stores the collection as the latest changed one,
 * starts its sync and posts UPDATE, which moves it to the top of the lists.
 */
public final class CollectionPreparer implements Callable<Object> {
    public final int kind;
    public final CollectionRepository repository;
    public final BoardCollection collection;

    public CollectionPreparer(int kind, CollectionRepository repository, BoardCollection collection) {
        this.kind = kind;
        this.repository = repository;
        this.collection = collection;
    }

    @Override
    public Object call() throws Exception {
        // If this save throws, call stops here and neither the sync service nor the event is
        // started.
        repository.collectionClient.saveCollection(collection, true);
        Context context = repository.context;
        Intent intent = new Intent(context, CollectionSyncIntentService.class);
        intent.setAction("sandbox.art.sandbox.services.collection.change");
        intent.putExtra("collection", collection);
        context.startService(intent);
        // The event is posted only after the service was asked to start.
        TrackerHolder.getInstance()
                .post(new BoardCollectionEvent(collection.getId(), collection, BoardCollectionEvent.Action.UPDATE));
        return null;
    }
}
