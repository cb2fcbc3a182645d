/*
 * Builds a fresh list by loading each stored id in turn; the list may be shorter than the id list,
 * or empty.
 */
package loaders;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.store.DrawingStorage;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Loads every stored drawing; one that can't be read is left out.
 */
public final class CachedLoader implements Callable<List<Board>> {
    public final DrawingStorage storage;
    public final int kind;

    public CachedLoader(DrawingStorage storage, int kind) {
        this.storage = storage;
        this.kind = kind;
    }

    @Override
    public List<Board> call() {
        List<Board> boards = new ArrayList<>();
        for (String id : storage.listDrawingIds()) {
            try {
                // Any exception from loadBoard, not only an IO error, drops just that board, and
                // the loop goes on with the next id.
                boards.add(storage.loadBoard(id));
            } catch (Exception e) {
                // an unreadable drawing
            }
        }
        return boards;
    }
}
