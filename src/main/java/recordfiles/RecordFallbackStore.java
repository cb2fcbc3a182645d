package recordfiles;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Record;

import storage.FileResolver;

/**
 * A board's painting history as the plain file "actions.bin" (8 bytes per action, big-endian),
 * which is appended in place.
 */
public class RecordFallbackStore implements FileResolver {

    @NonNull
    @Override
    public File resolveFile(@NonNull File boardDir) {
        return new File(boardDir, getFileName());
    }

    @NonNull
    @Override
    public String getFileName() {
        return "actions.bin";
    }

    public Record load(File boardDir) throws RecordsRepositoryException {
        try {
            return toRecord(Files.readAllBytes(resolveFile(boardDir).toPath()));
        } catch (IOException e) {
            throw new RecordsRepositoryException(e.getMessage());
        }
    }

    /** A trailing part shorter than an action is left out. */
    static Record toRecord(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        long[] actions = new long[bytes.length / Long.BYTES];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = buffer.getLong();
        }
        Record record = new Record();
        record.setActions(actions);
        return record;
    }
}
