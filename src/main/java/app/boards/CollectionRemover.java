/*
 * Action that deletes a board collection's local directory and, when asked, requests its removal
 * on the server. While holding the storage's write lock for the collection id, it deletes each
 * file directly inside the directory, then the directory, and posts a REMOVE event. The server
 * step runs only when the collection has a server id and removeFromServer is true. That step
 * starts CollectionSyncIntentService with the delete action and the server id, after the lock has
 * been released.
 */
package app.boards;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import app.bootstrap.TrackerHolder;
import app.store.CollectionStorage;
import app.util.CoroutineUtils;
import sandbox.art.sandbox.events.BoardCollectionEvent;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.services.CollectionSyncIntentService;
import io.reactivex.functions.Action;

public final class CollectionRemover implements Action {

    public final CollectionRepository repository;
    public final BoardCollection collection;
    public final boolean removeFromServer;

    public CollectionRemover(CollectionRepository repository, BoardCollection collection, boolean removeFromServer) {
        this.repository = repository;
        this.collection = collection;
        this.removeFromServer = removeFromServer;
    }

    public final void run() {
        CollectionRepository repository = this.repository;
        BoardCollection collection = this.collection;
        boolean removeFromServer = this.removeFromServer;
        CollectionStorage storage = repository.collectionClient;
        String id = collection.getId();
        File dir = storage.dir;
        // File(dir, child) joins the child under dir even with the leading slash, so id "abc"
        // gives dir/abc.
        String collectionFileName = String.format("/%s", id);
        File collectionDir = new File(dir, collectionFileName);
        storage.lock.lockWrite(CoroutineUtils.lockKey(storage.dir, id));
        try {
            // The same lock key built from storage.dir and the id is used again in finally to
            // unlock.
            File[] boardFiles = collectionDir.listFiles();
            // listFiles() returns null when the directory does not exist
            if (boardFiles != null) {
                for (File boardFile : boardFiles) {
                    // Only direct children are removed, and each delete() result is ignored.
                    boardFile.delete();
                }
            }
            if (collectionDir.exists()) {
                collectionDir.delete();
            }
            TrackerHolder.getInstance()
                .post(new BoardCollectionEvent(id, BoardCollectionEvent.Action.REMOVE));
        } finally {
            // finally releases the lock even if a delete or the event post throws, so later
            // writers for this id are not left blocked.
            storage.lock.unlockWrite(CoroutineUtils.lockKey(storage.dir, id));
        }

        // remove collection from server
        if (collection.getServerId() != null && removeFromServer) {
            Context context = repository.context;
            String serverId = collection.getServerId();
            Intent intent = new Intent(context, CollectionSyncIntentService.class);
            intent.setAction("sandbox.art.sandbox.services.collection.delete");
            intent.putExtra("collection", serverId);
            context.startService(intent);
        }
    }
}
