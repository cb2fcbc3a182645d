/*
 * Stores recorded drawing actions and record objects as files in a private app directory, one file
 * per board or record id. Each file operation takes a write or read lock from a KeyedLockManager
 * under a key derived from the file. The lock is released in finally, so a thrown error never
 * leaves a key locked. Instances come from create, which maps a store type to a directory name;
 * the serializer does the actual reading, writing and appending.
 */
package app.boards;

import android.content.Context;

import java.io.File;

import app.logging.Logger2.LogSink;
import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.utils.BoardRecorder;
import app.util.CoroutineUtils;

public final class RecordStore {
    public final KeyedLockManager keyLocks;
    public final File directory;
    public final storage.RecordStore recordSerializer;

    public RecordStore(Context context, String subdir) {
        this.keyLocks = new KeyedLockManager();
        this.directory = context.getDir(subdir, Context.MODE_PRIVATE);
        // The existence check and mkdirs run under the write lock for the directory path. A
        // failure to create the directory is only logged, and the store is built anyway.
        this.keyLocks.lockWrite(String.valueOf(this.directory));

        try {
            if (!this.directory.exists() && !this.directory.mkdirs()) {
                LogSink.instance.error(String.format("Can't create dir = %s", this.directory.getAbsolutePath()), new Object[0]);
            }
        } finally {
            this.keyLocks.unlockWrite(String.valueOf(this.directory));
        }

        this.recordSerializer = new storage.RecordStore();
    }

    /**
     * "default" maps to the "records" directory and "user" to "user_records". Any other type
     * throws IllegalArgumentException, and a null type throws NullPointerException from the string
     * switch.
     */
    public static RecordStore create(Context context, String type) {
        switch (type) {
            case "default":
                return new RecordStore(context, "records");
            case "user":
                return new RecordStore(context, "user_records");
            default:
                throw new IllegalArgumentException("Invalid type");
        }
    }

    public void saveBoardRecords(Board board, BoardRecorder.RecordedPoint[] v) throws RecordsRepositoryException {
        // Each board has one records file named by its id; new points are appended to that file
        // rather than overwriting earlier ones.
        File boardRecordsFile = new File(directory, board.getId());
        keyLocks.lockWrite(String.valueOf(boardRecordsFile));
        try {
            recordSerializer.appendActions(boardRecordsFile, v);
        } catch (RecordsRepositoryException | BoardRecorder.BoardRecorderException e) {
            // Serializer and recorder errors both reach callers as RecordsRepositoryException.
            throw new RecordsRepositoryException(e);
        } finally {
            keyLocks.unlockWrite(String.valueOf(boardRecordsFile));
        }
    }

    /**
     * Static helper that takes the store explicitly; the lock key comes from CoroutineUtils.keyFor
     * applied to the file and the record id.
     */
    public static void saveRecord(
            RecordStore recordStore, Record record) throws RecordsRepositoryException {
        File file = new File(recordStore.directory, record.getId());
        String key = CoroutineUtils.keyFor(file, record.getId());
        recordStore.keyLocks.lockWrite(key);
        try {
            recordStore.recordSerializer.save(file, record);
        } finally {
            recordStore.keyLocks.unlockWrite(key);
        }
    }

    /**
     * Removes the records directory with the given name and the files in it.
     *
     * @param name Name of the records directory
     * @return Whether the directory is gone afterwards
     */
    public boolean deleteRecords(String name) {
        boolean ok = true;
        // java.io.File resolves "/name" under the parent, so this path is the entry called name
        // inside the records directory.
        File file = new File(directory, String.format("/%s", name));
        String key = CoroutineUtils.keyFor(file, name);
        keyLocks.lockWrite(key);

        try {
            if (file.isDirectory()) {
                // Only direct children are deleted; a failed delete, such as a non-empty
                // subdirectory, is logged and the loop continues.
                for (File _file : file.listFiles()) {
                    if (!_file.delete()) {
                        LogSink.instance.error(String.format(
                                "Can't delete file = %s", _file.getAbsolutePath()), new Object[0]);
                    }
                }
            }

            // Returns false only when the directory, or a plain file of that name, still exists
            // and cannot be deleted; a name that does not exist returns true.
            if (file.exists()) {
                if (!file.delete()) {
                    ok = false;
                }
            }
        } finally {
            keyLocks.unlockWrite(key);
        }

        return ok;
    }

    public Record readRecord(String id) throws RecordsRepositoryException {
        // The read key is built from the directory and the id; the record file itself is
        // directory/id.
        String key = CoroutineUtils.keyFor(directory, id);
        keyLocks.lockRead(key);
        try {
            return recordSerializer.load(new File(directory, id), id);
        } finally {
            keyLocks.unlockRead(key);
        }
    }
}
