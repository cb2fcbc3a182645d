/*
 * Wraps one BoardLoader.load call so it can run on an executor; call() returns the loaded board
 * and passes on its IOException or BoardsRepositoryException.
 */
package loading;

import java.util.concurrent.Callable;

/**
 * Loads the board with the id through the loader.
 */
public final class BoardLoadTask implements Callable {
    public final int kind;
    public final BoardLoader loader;
    public final String boardId;

    public BoardLoadTask(int kind, BoardLoader loader, String boardId) {
        this.kind = kind;
        this.loader = loader;
        this.boardId = boardId;
    }

    @Override
    public Object call() throws Exception {
        return loader.load(boardId);
    }
}
