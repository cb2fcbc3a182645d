/*
 * Finishes a board-list load for a BoardListFragment2 and starts a queued one. As a function it
 * maps Hints to the load returned by BoardListFragment2.loadBoardsForHints.
 */
package app.boards3;

import app.functions.ActionTask;
import app.functions.Consumer;
import app.logging.Logger2;
import sandbox.art.sandbox.repositories.entities.Hints;

public final class BoardsLoadFinalizer implements Consumer, ActionTask {

    public final BoardListFragment2 repository;


    public BoardsLoadFinalizer(BoardListFragment2 repository) {
        this.repository = repository;
    }

    /**
     * Runs after a load ends, whether it succeeded or failed, and clears the loading flag.
     */
    @Override
    public final void run() {
        BoardListFragment2 fragment = repository;
        fragment.retryPending = false;
        String message = new StringBuilder("[loadItems] [doFinally] initialLoadingComplete: ").append(fragment.initialLoadingComplete)
                .append(" hasPendingBoardListLoad: ").append(fragment.loadRequested).append(" nextCursor: ").append(fragment.pendingQuery).toString();
        Logger2.DEFAULT.debug(message, new Object[0]);
        // When loadRequested is set and a next-page cursor (pendingQuery) remains, the next load
        // starts right after the flag reset above.
        if (fragment.loadRequested && fragment.pendingQuery != null) {
            fragment.loadBoards();
        }
    }

    @Override
    public final Object apply(Object value) {
        return BoardListFragment2.loadBoardsForHints(repository, (Hints) value);
    }
}
