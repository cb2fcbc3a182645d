package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Posted when a new board was made and stored: the lists take it as an update of the board.
 */
public class BoardAddedEvent extends BoardEvent {
    public BoardAddedEvent(Board board) {
        super(board);
    }
}
