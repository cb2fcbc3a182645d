package sandbox.art.sandbox.device_content_sync;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

import app.boards.AnimatedFrameStore;
import app.boards.AppServices;
import app.boards.BoardsManager;
import app.boards.CollectionRepository;
import app.boards.RecordStore;
import app.bootstrap.App;
import pelnelio.CollectionExporter;
import sandbox.art.sandbox.repositories.BoardsRepository;

/**
 * One export of the device content: the stores it reads, the export directory with its "service"
 * part (feed boards), "account" part (the user's own drawings) and col.json, and the status the
 * settings screen shows. The steps of the export chain fill it; the archive is export.zip in
 * exportDir.
 */
public final class ContentExporter {

    public enum Status { SAVING_COLLECTIONS, SAVING_BOARDS, ARCHIVING }

    /** Dates in board.json and col.json; the import parses them with the same format. */
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZ", TimeZone.getTimeZone("UTC"), Locale.US);

    /** Set while an export runs. */
    public static volatile boolean isExporting;

    public final PublishSubject<Status> statusSubject = PublishSubject.create();
    public final Gson gson = new Gson();
    public final FastDateFormat dateFormat = DATE_FORMAT;
    public final BoardsRepository boardsRepository;
    public final RecordStore recordsRepository;
    public final BoardsManager drawingsRepository;
    public final RecordStore userDataRepository;
    public final AnimatedFrameStore animationsRepository;
    public final CollectionRepository collectionsRepository;
    public File exportDir;
    public File accountDir;
    public File serviceDir;
    public CollectionExporter collectionExporter;

    public ContentExporter() {
        Context context = App.getContext();
        boardsRepository = AppServices.getBoardsRepository(context);
        recordsRepository = AppServices.getDefaultRecordStore(context);
        drawingsRepository = AppServices.getRawStore(context);
        userDataRepository = AppServices.getUserRecordStore(context);
        animationsRepository = AppServices.getSyncStore(context);
        collectionsRepository = AppServices.getDataStore(context);
    }
}
