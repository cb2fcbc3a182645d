package game;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import sandbox.art.sandbox.device_content_sync.ContentImporter;

/**
 * Steps of a device-content import that create boards from the unpacked archive: kind 1 the
 * library boards the user coloured (service folder), any other kind the user's own drawings
 * (account folder). Completes when all of them are stored.
 */
public final class ImporterTask implements CompletableOnSubscribe {
    public final ContentImporter importer;
    public final int kind;

    public ImporterTask(ContentImporter importer, int kind) {
        this.importer = importer;
        this.kind = kind;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        importer.statusSubject.onNext(ContentImporter.Status.CREATING_BOARDS);
        if (kind == 1) {
            importer.createBoards(importer.serviceDir, importer.localStrategy, false).subscribe(emitter::onComplete, emitter::onError);
        } else {
            importer.createBoards(importer.accountDir, importer.animatedStrategy, true).subscribe(emitter::onComplete, emitter::onError);
        }
    }
}
