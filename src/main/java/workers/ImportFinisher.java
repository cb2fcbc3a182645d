package workers;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.FileReader;
import java.io.Reader;
import java.util.List;

import app.core.MultiCallback;
import app.sync2.CollectionListToken;
import app.sync2.CollectionStore;
import app.tasks.TaskDispatcher;

import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.device_content_sync.models.CollectionExchangeModel;

/**
 * A step of a device-content import (ImportClickListener), run after the boards are created. Kind 2,
 * the one the chain builds, sets CREATING_COLLECTIONS and creates the collections of the archive's
 * col.json, in their order: app.tasks.TaskDispatcher 14 makes each model a collection (its boards'
 * ids mapped through the import), and app.core.MultiCallback 14 stores it with its update date.
 * An archive without col.json has no collections: the step completes at once.
 */
public final class ImportFinisher implements CompletableOnSubscribe {
    public final ContentImporter importer;
    public final int kind;

    public ImportFinisher(ContentImporter importer, int kind) {
        this.importer = importer;
        this.kind = kind;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) throws Exception {
        importer.statusSubject.onNext(ContentImporter.Status.CREATING_COLLECTIONS);
        CollectionStore store = importer.collectionStore;
        if (!store.collectionFile.exists()) {
            emitter.onComplete();
            return;
        }
        List<CollectionExchangeModel> models;
        try (Reader reader = new FileReader(store.collectionFile)) {
            models = store.gson.fromJson(reader, new CollectionListToken().getType());
        }
        TaskDispatcher toCollection = new TaskDispatcher(store, 14);
        Observable.fromIterable(models)
                .concatMapSingle(model -> (Single<Object>) toCollection.apply(model))
                .concatMap(new MultiCallback(store, 14))
                .ignoreElements()
                .subscribe(emitter::onComplete, emitter::onError);
    }
}
