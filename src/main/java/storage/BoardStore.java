/*
 * Loads a board's content from a primary store and, if that produced nothing, from a fallback
 * store, asking each only when k1_2.b returns true for the directory, then logs the time taken. A
 * failure from the primary store is held rather than thrown so the fallback can still be tried,
 * and the failure of the last store consulted decides the outcome. A separate static helper turns
 * board content into Java-serialized bytes.
 */
package storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.k1_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

import boardfiles.BoardFallbackStore;
import boardfiles.BoardFileStore;

import app.logging.Logger2.LogSink;

import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Loads board content from the primary {@link BoardFileStore}, falling back to
 * {@link BoardFallbackStore} when the primary store yields nothing.
 */
public final class BoardStore {

    public final BoardFileStore primaryStore = new BoardFileStore();
    public final BoardFallbackStore fallbackStore = new BoardFallbackStore();

    @Nullable
    public Board.BoardContent load(@NonNull File boardDir) throws BoardsRepositoryException {
        long timestamp = System.currentTimeMillis();

        Board.BoardContent boardContent = null;
        BoardsRepositoryException exception = null;

        // A primary failure leaves boardContent null, which lets the fallback run below.
        if (k1_2.b(primaryStore, boardDir)) {
            try {
                boardContent = primaryStore.load(boardDir);
            } catch (BoardsRepositoryException e) {
                exception = e;
            }
        }

        if (boardContent == null && k1_2.b(fallbackStore, boardDir)) {
            // Only the fallback store's outcome counts once it is consulted.
            exception = null;
            try {
                boardContent = fallbackStore.load(boardDir);
            } catch (BoardsRepositoryException e) {
                exception = e;
            }
        }

        // Rethrown with the message only, so the original cause and stack are dropped; if neither
        // store applies, null is returned without error.
        if (exception != null) {
            throw new BoardsRepositoryException(exception.getMessage());
        }

        // Logs elapsed milliseconds and thread name, and is reached only when no exception is
        // rethrown.
        String message = new StringBuilder("[Board] load: ").append(System.currentTimeMillis() - timestamp).append(" ")
                .append(Thread.currentThread().getName()).toString();
        LogSink.instance.log(message, new Object[0]);
        return boardContent;
    }

    /** Serializes the flattened form of a board's content to a byte array. */
    @NonNull
    public static byte[] serialize(@NonNull Board.BoardContent content) throws BoardsRepositoryException {
        try {
            try (var byteArrayOutputStream = new ByteArrayOutputStream()) {
                try (var objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
                    var flattenedContent = content.toFlattened();
                    // The flattened form, not the content object itself, is what gets written.
                    objectOutputStream.writeObject(flattenedContent);
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } catch (IOException e) {
            // Any stream failure surfaces as a repository exception carrying only its message.
            throw new BoardsRepositoryException(e.getMessage());
        }
    }
}
