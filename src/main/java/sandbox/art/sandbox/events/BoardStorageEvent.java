package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Posted when a board is saved, its animation is stored or it is removed.
 */
public class BoardStorageEvent extends BoardEvent {
    public BoardStorageEvent(Board board, Action action) {
        super(board);
        this.action = action;
    }

    public BoardStorageEvent(String boardId, Action action) {
        super(boardId, action);
    }
}
