package t9;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import sandbox.art.sandbox.device_content_sync.ContentImporter;

/**
 * The last step of a device-content import (ImportClickListener, kind 1). The boards and the
 * collections are created by then, so it completes; the chain's finally action (core
 * CallbackDispatcher 12) then removes the unpacked files and ends the importer's status stream.
 */
public final class e implements CompletableOnSubscribe {
    public final ContentImporter importer;
    public final int kind;

    public e(ContentImporter importer, int kind) {
        this.importer = importer;
        this.kind = kind;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        emitter.onComplete();
    }
}
