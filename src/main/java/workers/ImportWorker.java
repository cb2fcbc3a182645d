package workers;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import app.animation.fragments.ContentLoadCallable;

import sandbox.art.sandbox.device_content_sync.ContentImporter;

/**
 * A step of a device-content import (ImportClickListener). Kind 2, the one the chain builds, creates
 * the user's own drawings of the unpacked archive's account folder: ContentLoadCallable kind 1 sets
 * CREATING_BOARDS and gives the completable that stores them. Completes when they are stored.
 */
public final class ImportWorker implements CompletableOnSubscribe {
    public final ContentImporter importer;
    public final int kind;

    public ImportWorker(ContentImporter importer, int kind) {
        this.importer = importer;
        this.kind = kind;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) throws Exception {
        Completable boards = (Completable) new ContentLoadCallable(importer, 1).call();
        boards.subscribe(emitter::onComplete, emitter::onError);
    }
}
