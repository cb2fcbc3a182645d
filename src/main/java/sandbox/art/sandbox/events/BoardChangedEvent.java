package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Posted when something the server gave a board (such as its remote id) was saved.
 */
public class BoardChangedEvent extends BoardEvent {
    public BoardChangedEvent(Board board) {
        super(board);
    }
}
