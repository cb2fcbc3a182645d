package boardfiles;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;

import storage.FileResolver;

/**
 * A board's content as the plain file "content.bin" (the serialized flat form), read when a board
 * has no "content.zip".
 */
public class BoardFallbackStore implements FileResolver {

    @NonNull
    @Override
    public File resolveFile(@NonNull File boardDir) {
        return new File(boardDir, getFileName());
    }

    @NonNull
    @Override
    public String getFileName() {
        return "content.bin";
    }

    public Board.BoardContent load(File boardDir) throws BoardsRepositoryException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(resolveFile(boardDir)))) {
            return read(in);
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            throw new BoardsRepositoryException(String.valueOf(e.getMessage()));
        }
    }

    /** Reads a serialized flat form; the stream is left open. */
    static Board.BoardContent read(InputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream objects = new ObjectInputStream(in);
        return Board.BoardContent.fromFlattened((String) objects.readObject());
    }
}
