package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

public final class BoardEvent {
    public enum  Action {
        UPDATE,
        REMOVE
    }
    /**
     * Stays null when the event is built from an id and action alone.
     */
    public Board board = null;
    public Action action;
    public String boardId;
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
