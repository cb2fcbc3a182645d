/*
 * Builds one page of locally stored boards by walking the drawing storage under a read lock on its
 * directory. It lists the drawing ids, sorts them in reverse order, skips ahead to lastBoardId
 * when one is given and loads up to 40 boards. The result pairs the loaded boards with the id
 * where the next page should start, or null when no ids remain.
 */
package app.boards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Callable;

import app.store.DrawingStorage;
import app.logging.Logger2.LogSink;
import sandbox.art.sandbox.repositories.BoardRepository;

public final class CachedBoardsLoader implements Callable {
    public final BoardsManager boardsManager;
    public final String lastBoardId;
    public final int pageSize;

    public CachedBoardsLoader(BoardsManager boardsManager, String lastBoardId) {
        this.boardsManager = boardsManager;
        this.lastBoardId = lastBoardId;
        this.pageSize = 40;
    }

    @Override
    public BoardRepository call() {
        DrawingStorage cache = boardsManager.cache;
        ArrayList boards = new ArrayList<>();
        cache.lock.lockRead(String.valueOf(cache.dir));
        String boardId;
        try {
            ArrayList ids = cache.listDrawingIds();
            // Ids are compared as strings, so in this descending order "9" comes before "10".
            Collections.sort(ids, Collections.reverseOrder());
            Iterator iterator = ids.iterator();
            boolean found = false;
            while (true) {
                boardId = null;
                if (!iterator.hasNext()) {
                    break;
                }
                boardId = (String) iterator.next();
                // The page starts at lastBoardId itself, so that board is included. If lastBoardId
                // is not among the ids, nothing is loaded and the returned id is null.
                if (lastBoardId != null && boardId.equals(lastBoardId)) {
                    found = true;
                }
                if (lastBoardId != null && !found) {
                    continue;
                }
                // Stops at the first id past the page; that id is returned with the loaded boards.
                if (boards.size() >= pageSize) {
                    break;
                }
                // A board that fails to load is logged and skipped without using a page slot, so
                // the page reaches further down the list.
                Object board = null;
                try {
                    board = cache.loadBoard(boardId);
                } catch (Exception e) {
                    LogSink.instance.error("Error load board: " + e, new Object[0]);
                }
                if (board != null) {
                    boards.add(board);
                }
            }
        } finally {
            cache.lock.unlockRead(String.valueOf(cache.dir));
        }
        // Example: with ids c, b, a and no lastBoardId, all three load and boardId is null. With
        // 41 loadable ids, the first 40 load and the 41st id is returned.
        return new BoardRepository(boards, boardId);
    }
}
