package sandbox.art.sandbox.device_content_sync;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.time.FastDateFormat;

import app.adapters.BackgroundCallable;
import app.boards.AnimatedFrameStore;
import app.boards.AppServices;
import app.boards.BoardsManager;
import app.boards.CollectionRepository;
import app.boards.RecordStore;
import app.bootstrap.App;
import app.sandbox.client.SandboxClient;
import app.sync.ImportFileFunction;
import app.sync.ImportListFunction;
import app.sync2.AnimatedBoardSyncStrategy;
import app.sync2.BoardSyncStrategy;
import app.sync2.CollectionStore;
import app.sync2.LocalBoardSyncStrategy;
import app.ui.FileUtils2;
import sandbox.art.sandbox.repositories.BoardsRepository;

/**
 * One import of device content from a transfer: the archive is fetched into importDir, unpacked
 * into its "account" part (the user's own drawings, one zip a board), "service" part (feed boards)
 * and col.json, and written into the stores. The steps of the import chain run it.
 */
public final class ContentImporter {

    public enum Status { DOWNLOADING, UNPACKING, CREATING_BOARDS, CREATING_COLLECTIONS }

    /** Set while an import runs. */
    public static volatile boolean isImporting;

    public final PublishSubject<Status> statusSubject = PublishSubject.create();
    public final Gson gson = new Gson();
    public final FastDateFormat dateFormat = ContentExporter.DATE_FORMAT;
    public final Scheduler workScheduler = Schedulers.io();
    /** The backend API of this device's account. */
    public final SingleCreate api;
    public final BoardsRepository boardsRepository;
    public final RecordStore recordsRepository;
    public final BoardsManager boardRepository;
    public final RecordStore userDataRepository;
    public final AnimatedFrameStore animationsRepository;
    public final CollectionRepository collectionsRepository;
    /** The transfer whose archive is imported. */
    public String transferId;
    public File importDir;
    public File archiveFile;
    public File accountDir;
    public File serviceDir;
    public CollectionStore collectionStore;
    public AnimatedBoardSyncStrategy animatedStrategy;
    public LocalBoardSyncStrategy localStrategy;

    public ContentImporter() {
        Context context = App.getContext();
        api = SandboxClient.getInstance(context).createDeviceSingle();
        boardsRepository = AppServices.getBoardsRepository(context);
        recordsRepository = AppServices.getDefaultRecordStore(context);
        boardRepository = AppServices.getRawStore(context);
        userDataRepository = AppServices.getUserRecordStore(context);
        animationsRepository = AppServices.getSyncStore(context);
        collectionsRepository = AppServices.getDataStore(context);
    }

    /** Deletes whatever importDir holds. */
    public void clearImportDir() {
        File[] files = importDir.listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils2.deleteRecursively(file);
            }
        }
    }

    /**
     * Imports every board zip in dir through the strategy; personal marks the user's own drawings.
     * Completes once all are stored and the follow-up of ImportListFunction has run.
     */
    @SuppressWarnings("unchecked")
    public Completable createBoards(File dir, BoardSyncStrategy strategy, boolean personal) {
        AtomicInteger count = new AtomicInteger();
        return Single.fromCallable(new BackgroundCallable(2, this, dir))
                .flattenAsObservable(files -> (List<File>) files)
                .flatMap(new ImportFileFunction(this, strategy, personal, count))
                .toList()
                .flatMapCompletable(new ImportListFunction(this, personal, count));
    }

    /** Removes the unpacked files and ends the status stream. */
    public void finishImport() {
        clearImportDir();
        statusSubject.onComplete();
    }
}
