package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * The board, action and id are the inherited StorageEventData fields; the board stays null when
 * the event is built from an id and action alone.
 */
public class BoardEvent extends StorageEventData {
    public BoardEvent (String boardId, Action action) {
        this.action = action;
        this.boardId = boardId;
    }

    /**
     * Always an update; board must be non-null because its id is read.
     */
    public BoardEvent(Board board) {
        this.board = board;
        this.action = Action.UPDATE;
        this.boardId = board.getId();
    }
}
