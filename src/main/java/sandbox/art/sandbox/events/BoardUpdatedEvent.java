package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Posted when a board's content or previews changed.
 */
public class BoardUpdatedEvent extends BoardEvent {
    public BoardUpdatedEvent(Board board) {
        super(board);
    }
}
