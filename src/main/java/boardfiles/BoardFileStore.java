/*
 * Stores board content as a zip with a single entry. save wraps the given serialized bytes as that
 * entry, and load scans the entries and hands the zip stream to BoardFallbackStore.read, so both
 * stores decode the same flat form. Every failure becomes a BoardsRepositoryException with the
 * message.
 */
package boardfiles;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;

import storage.FileResolver;

/**
 * A board's content as the entry "content.bin" of the zip file "content.zip" in its directory;
 * the entry holds the serialized flat form (storage.BoardStore.serialize).
 */
public class BoardFileStore implements FileResolver {

    @NonNull
    @Override
    public File resolveFile(@NonNull File boardDir) {
        return new File(boardDir, getFileName());
    }

    @NonNull
    @Override
    public String getFileName() {
        return "content.zip";
    }

    public void save(File boardDir, byte[] serialized) throws BoardsRepositoryException {
        // FileOutputStream replaces any existing content.zip. Closing the zip stream writes the
        // zip's central directory, which reading back needs.
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(resolveFile(boardDir))))) {
            zip.putNextEntry(new ZipEntry("content.bin"));
            zip.write(serialized);
            zip.closeEntry();
        } catch (IOException e) {
            throw new BoardsRepositoryException(e.getMessage());
        }
    }

    /** Null when the zip holds no content entry. */
    public Board.BoardContent load(File boardDir) throws BoardsRepositoryException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(resolveFile(boardDir))))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("content.bin")) {
                    // The zip stream now yields only this entry's bytes. read leaves it open, and
                    // try-with-resources closes it after the return.
                    return BoardFallbackStore.read(zip);
                }
            }
            return null;
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            // String.valueOf turns a null message into the text "null".
            throw new BoardsRepositoryException(String.valueOf(e.getMessage()));
        }
    }
}
