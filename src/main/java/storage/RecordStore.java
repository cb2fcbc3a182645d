/*
 * Keeps a board's recorded actions as a flat sequence of 8-byte values, held either by a primary
 * store, whose file is read as a zip with an actions.bin entry, or by a plain fallback file, with
 * k1_2 helpers deciding which applies to a directory. appendActions encodes new points and either
 * rewrites the primary store with old plus new bytes or appends to the fallback file. save
 * replaces the whole history, and load tries primary then fallback. Each operation logs its
 * elapsed time and thread name.
 */
package storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.k1_2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.logging.Logger2.LogSink;

import org.apache.commons.lang3.ArrayUtils;

import recordfiles.RecordBinaryStore;
import recordfiles.RecordFallbackStore;

import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.utils.BoardRecorder;

import app.ui.FileUtils2;

public final class RecordStore {

    public final RecordBinaryStore primaryStore = new RecordBinaryStore();
    public final RecordFallbackStore fallbackStore = new RecordFallbackStore();

    /**
     * Uses mkdir, so only the last path element is created and its parent must already exist; an
     * existing directory is left as is.
     */
    public static void createDirectory(@NonNull File boardDir) throws RecordsRepositoryException {
        if (!boardDir.exists()) {
            if (!boardDir.mkdir()) {
                throw new RecordsRepositoryException(
                    String.format("Can't create boardDir = %s", boardDir.getAbsolutePath()));
            }
        }
    }

    public void appendActions(@NonNull File boardDir, @NonNull BoardRecorder.RecordedPoint[] points)
            throws RecordsRepositoryException, BoardRecorder.BoardRecorderException {
        long timestamp = System.currentTimeMillis();

        // One 8-byte slot per point, so an empty array produces an empty buffer that still goes
        // through the store logic below.
        var actions = ByteBuffer.allocate(points.length * Long.BYTES);
        for (BoardRecorder.RecordedPoint point : points) {
            switch (point.encoderVersion) {
                case 1: {
                    // Only upper bounds are checked, and the time delta is compared after integer
                    // division to seconds, so 5500 ms is stored as 5.
                    if (point.x > 32767
                            || point.y > 32767
                            || point.timeDeltaMs / 1000 > 32767
                            || point.color > 127) {
                        throw new BoardRecorder.BoardRecorderException(
                            "Values Can't be: (x, y, timeDeltaMs) <= 32767, color <= 127");
                    }

                    var singleActionBytesBuffer = ByteBuffer.allocate(Long.BYTES);
                    // Big-endian layout: version byte 1, x short, y short, color byte, seconds
                    // short, which is 1+2+2+1+2 = 8 bytes.
                    singleActionBytesBuffer.put((byte) 1)
                                           .putShort((short) point.x)
                                           .putShort((short) point.y)
                                           .put((byte) point.color)
                                           .putShort((short) (point.timeDeltaMs / 1000));
                    // Reading the full 8 bytes back as one long keeps the byte order when it is
                    // written into the batch buffer.
                    actions.putLong(singleActionBytesBuffer.getLong(0));
                    break;
                }
                // Any other version aborts the whole batch before any file is touched.
                default: throw new BoardRecorder.BoardRecorderException(String.format(
                        "Unknown encoder version = %02X", point.encoderVersion));
            }
        }

        byte[] newActionsBuffer = actions.array();

        boolean isExists = k1_2.b(primaryStore, boardDir)
                || k1_2.b(fallbackStore, boardDir);

        // With neither store present, an empty primary record is created, so the fallback check
        // below is false and the primary path runs.
        if (!isExists) {
            createDirectory(boardDir);
            primaryStore.save(boardDir, new byte[0]);
        }

        // When k1_2.b returns true for the fallback store, appending goes there even if the
        // primary store also applies.
        if (!k1_2.b(fallbackStore, boardDir)) {
            File recordFile = k1_2.a(primaryStore, boardDir);
            byte[] bytesOldActions = null;
            // The primary file is scanned as a zip for the first non-directory entry named
            // actions.bin; other entries are ignored.
            try (ZipFile zipFile = new ZipFile(recordFile)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                ZipEntry zipEntry;
                while (entries.hasMoreElements()) {
                    zipEntry = entries.nextElement();
                    if (zipEntry.isDirectory()) {
                        continue;
                    }

                    String entryName = zipEntry.getName();
                    if (entryName.equals("actions.bin")) {
                        zipFile.getInputStream(zipEntry);
                        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(
                                zipFile.getInputStream(zipEntry))) {
                            bytesOldActions = FileUtils2.readStreamBytes(bufferedInputStream);
                        }
                        break;
                    }
                }
            } catch (IOException e) {
                throw new RecordsRepositoryException(e.getMessage());
            }

            // Existing actions are kept by rewriting old plus new: 3 old actions (24 bytes) and 2
            // new ones (16 bytes) are saved as 40 bytes.
            if (bytesOldActions != null && bytesOldActions.length > 0) {
                byte[] actionsBuf = ArrayUtils.addAll(bytesOldActions, newActionsBuffer);
                primaryStore.save(boardDir, actionsBuf);
                String message = new StringBuilder("[Record] append: ").append(System.currentTimeMillis() - timestamp)
                        .append(" ").append(Thread.currentThread().getName()).toString();
                LogSink.instance.log(message, new Object[0]);
                return;
            }

            // A missing or empty actions.bin entry leaves only the new actions to save.
            primaryStore.save(boardDir, newActionsBuffer);
            String message = new StringBuilder("[Record] append: ").append(System.currentTimeMillis() - timestamp)
                    .append(" ").append(Thread.currentThread().getName()).toString();
            LogSink.instance.log(message, new Object[0]);

            return;
        }

        File recordFile = k1_2.a(fallbackStore, boardDir);
        // Mode rw creates the file if absent, and seeking to the current length appends, so 40
        // existing bytes plus 16 new give 56.
        try (RandomAccessFile recordBinaryFile = new RandomAccessFile(recordFile, "rw")) {
            long recordHistorySizeInBytes = recordBinaryFile.length();
            recordBinaryFile.seek(recordHistorySizeInBytes);
            recordBinaryFile.write(newActionsBuffer);
        } catch (IOException e) {
            throw new RecordsRepositoryException(e.getMessage());
        }

        String message = new StringBuilder("[Record] append: ").append(System.currentTimeMillis() - timestamp)
                .append(" ").append(Thread.currentThread().getName()).toString();
        LogSink.instance.log(message, new Object[0]);
    }

    @Nullable
    public Record load(@NonNull File boardDir, @NonNull String boardName)
            throws RecordsRepositoryException {
        long timestamp = System.currentTimeMillis();

        Record record = null;
        RecordsRepositoryException exception = null;

        // A primary failure is held, not thrown, so the fallback can still supply the record.
        if (k1_2.b(primaryStore, boardDir)) {
            try {
                record = primaryStore.load(boardDir);
            } catch (RecordsRepositoryException e) {
                exception = e;
            }
        } 

        if (record == null && k1_2.b(fallbackStore, boardDir)) {
            // Only the fallback store's outcome counts once it is consulted.
            exception = null;
            try {
                record = fallbackStore.load(boardDir);
            } catch (RecordsRepositoryException e) {
                exception = e;
            }
        }

        // Rethrown with the message only; when neither store applies, null is returned.
        if (exception != null) {
            throw new RecordsRepositoryException(exception.getMessage());
        }

        if (record != null) {
            // The returned record's id is taken from boardName.
            record.setId(boardName);
        }

        String message = new StringBuilder("[Record] load: ").append(System.currentTimeMillis() - timestamp).append(" ")
                .append(Thread.currentThread().getName()).toString();
        LogSink.instance.log(message, new Object[0]);
        return record;
    }

    /**
     * Replaces the stored history with the record's full action list, unlike appendActions, which
     * adds to it.
     */
    public void save(@NonNull File boardDir, @NonNull Record record)
            throws RecordsRepositoryException {
        long timestamp = System.currentTimeMillis();
        createDirectory(boardDir);

        long[] actions = record.getActions();
        ByteBuffer recordHistoryByteBuffer = ByteBuffer.allocate(actions.length * Long.BYTES);

        for (long action : actions) {
            recordHistoryByteBuffer.putLong(action);
        }

        byte[] historyBuffer = recordHistoryByteBuffer.array();
        // The primary store is used when k1_2.b returns true for it. Otherwise the fallback file
        // is written even if it did not exist, and FileOutputStream truncates any old content.
        if (k1_2.b(primaryStore, boardDir)) {
            primaryStore.save(boardDir, historyBuffer);
        } else {
            File recordFile = k1_2.a(fallbackStore, boardDir);
            try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(recordFile))) {
                bufferedOutputStream.write(historyBuffer);
                bufferedOutputStream.flush();
            } catch (IOException e) {
                throw new RecordsRepositoryException(e.getMessage());
            }
        }

        String message = new StringBuilder("[Record] save: ").append(System.currentTimeMillis() - timestamp).append(" ")
                .append(Thread.currentThread().getName()).toString();
        LogSink.instance.log(message, new Object[0]);
    }
}
