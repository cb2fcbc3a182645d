/*
 * Stores a board's actions in a zip. save writes the given bytes as the single entry, and load
 * scans the entries for that entry, copies its bytes in 8 KB chunks and decodes them with
 * RecordFallbackStore.toRecord, the same decoder the plain-file store uses. Both methods turn any
 * IOException into a RecordsRepositoryException that keeps only the message.
 */
package recordfiles;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Record;

import storage.FileResolver;

/**
 * A board's painting history as the entry "actions.bin" (8 bytes per action, big-endian) of the
 * zip file "record.zip" in the board's record directory.
 */
public class RecordBinaryStore implements FileResolver {

    @NonNull
    @Override
    public File resolveFile(@NonNull File boardDir) {
        return new File(boardDir, getFileName());
    }

    @NonNull
    @Override
    public String getFileName() {
        return "record.zip";
    }

    /** Replaces the whole history. */
    public void save(File boardDir, byte[] actions) throws RecordsRepositoryException {
        // FileOutputStream truncates an existing zip, so earlier history is replaced rather than
        // merged; try-with-resources closes the zip, which finishes the archive.
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(resolveFile(boardDir))))) {
            zip.putNextEntry(new ZipEntry("actions.bin"));
            zip.write(actions);
            zip.closeEntry();
        } catch (IOException e) {
            throw new RecordsRepositoryException(e.getMessage());
        }
    }

    /** Null when the zip holds no history entry. */
    public Record load(File boardDir) throws RecordsRepositoryException {
        // A missing record.zip raises FileNotFoundException, which is an IOException and so ends
        // as RecordsRepositoryException.
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(resolveFile(boardDir))))) {
            // Entries with other names are skipped; if two entries share the name, the first one
            // wins.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("actions.bin")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Reading stops at the end of the current entry, where read returns -1.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    return RecordFallbackStore.toRecord(bytes.toByteArray());
                }
            }
            return null;
        } catch (IOException e) {
            throw new RecordsRepositoryException(e.getMessage());
        }
    }
}
