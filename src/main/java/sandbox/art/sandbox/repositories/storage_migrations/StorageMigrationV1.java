package sandbox.art.sandbox.repositories.storage_migrations;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import app.boards.RecordStore;
import app.store.DrawingStorage;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Storage version 0 to 1, run in the background (rentavia.RentaViaListener enqueues it): the
 * user's own boards (PERSONAL_CONTENT) move from the feed's "boards" directory to the drawings
 * store, and their records from the default record store to the user's. STORAGE_VERSION becomes
 * 1 once every one is moved; a board the drawings store already holds stays where it is.
 */
public final class StorageMigrationV1 extends Worker {

    public StorageMigrationV1(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        DrawingStorage drawings = new DrawingStorage(context);
        File records = RecordStore.create(context, "default").directory;
        File userRecords = RecordStore.create(context, "user").directory;
        File[] boardDirs = context.getDir("boards", Context.MODE_PRIVATE).listFiles(File::isDirectory);
        for (File boardDir : boardDirs != null ? boardDirs : new File[0]) {
            Board board = drawings.readBoard(boardDir);
            if (board == null || !board.isPersonal()) {
                continue;
            }
            String id = boardDir.getName();
            if (!move(boardDir, drawings.boardDir(id)) || !move(new File(records, id), new File(userRecords, id))) {
                return Result.failure();
            }
        }
        context.getSharedPreferences("Common_Preference", Context.MODE_PRIVATE).edit()
                .putInt("STORAGE_VERSION", 1).apply();
        return Result.success();
    }

    /** Nothing to move, or already there, counts as moved. */
    private static boolean move(File from, File to) {
        return !from.exists() || to.exists() || from.renameTo(to);
    }
}
