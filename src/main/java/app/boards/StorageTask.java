/*
 * Wraps one of three storage jobs in a Callable, chosen by taskType. Type 0 checks whether a
 * board's folder exists, type 1 deletes records and reports the result as a Completable, and any
 * other value writes a bitmap to a PNG file. target and argument are cast in call() to the types
 * each job needs.
 */
package app.boards;

import android.graphics.Bitmap;

import app.completable.CompletableEmpty;
import app.completable.CompletableError;
import io.reactivex.Completable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import sandbox.art.sandbox.repositories.BoardsRepository;

public final class StorageTask implements Callable
{

    @Override
    public Object call() throws IOException {
        switch (taskType) {
            case 0:
                return ((BoardsRepository) target).getBoardDir((String) argument).exists();
            case 1:
                RecordStore recordStore = (RecordStore) target;
                String record = ((String) argument);
                Completable cmp;
                // A false result from deleteRecords becomes a Completable that fails with this
                // message; call() itself does not throw for it.
                if (recordStore.deleteRecords(record)) {
                    cmp = CompletableEmpty.INSTANCE;
                } else {
                    cmp = new CompletableError(new Throwable("Error delete record " + record));
                }
                return cmp;
            default:
                TempDirHolder bitmapUtils = (TempDirHolder) target;
                Bitmap bitmap = (Bitmap) argument;
                // Each run overwrites cropped.png in tempDir, and try-with-resources closes the
                // stream even if compress throws. PNG is lossless, so the quality value 0 is
                // ignored.
                try (FileOutputStream stream = new FileOutputStream(new File(bitmapUtils.tempDir, "cropped.png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                }
                return null;
        }
    }


    public StorageTask(final int taskType, final Object target, final Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    public final int taskType;
    public final Object target;
    public final Object argument;
}
