package sandbox.art.sandbox.services;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

import io.reactivex.Single;

import app.boards.AppServices;
import app.boards.CollectionRepository;
import app.bootstrap.TrackerHolder;
import app.callbacks.MultiTaskCallback;
import app.core.CallbackDispatcher;
import app.logging.Logger2;
import app.sandbox.client.SandboxClient;
import app.tasks.TaskDispatcher;
import promo.DeleteCollectionOperator;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.events.BoardCollectionEvent;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

/**
 * Carries the local changes of collections to the backend: a changed collection (extra
 * "collection", the BoardCollection) is created there when it has no server id yet, or else renamed
 * and given its boards, and the answer's name and server id are stored on it; a deleted one (extra
 * "collection", its server id) is deleted there. A failed request is logged and not retried.
 */
public final class CollectionSyncIntentService extends IntentService {
    public static final int JOB_ID = 1003;
    public static final String ACTION_CHANGE = "sandbox.art.sandbox.services.collection.change";
    public static final String ACTION_DELETE = "sandbox.art.sandbox.services.collection.delete";

    public CollectionSyncIntentService() {
        super("CollectionSyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Single<SandboxRestrictedAPI> api = SandboxClient.getInstance(getApplicationContext()).createDeviceSingle();
        try {
            if (ACTION_CHANGE.equals(intent.getAction())) {
                BoardCollection collection = (BoardCollection) intent.getSerializableExtra("collection");
                CollectionRepository repository = AppServices.getDataStore(getApplicationContext());
                Single request = collection.getServerId() == null
                        ? api.flatMap(new TaskDispatcher(collection, 18))
                        : api.flatMap(new CallbackDispatcher(collection, 18));
                // The stored collection takes the name and the server id the backend answers with.
                request.flatMap(new MultiTaskCallback(4, repository, collection)).blockingGet();
                // The lists and screens that show the collection take the stored copy with its server id.
                TrackerHolder.getInstance().post(new BoardCollectionEvent(collection.getId(),
                        repository.collectionClient.loadCollection(collection.getId()), BoardCollectionEvent.Action.UPDATE_AFTER_REMOVE_BOARD));
            } else if (ACTION_DELETE.equals(intent.getAction())) {
                api.flatMap(new DeleteCollectionOperator(intent.getStringExtra("collection"))).blockingGet();
            }
        } catch (RuntimeException | IOException e) {
            Logger2.log(e);
        }
    }
}
