package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Posted when a new board was made and stored.
 */
public class BoardAddedEvent {
    public final Board board;

    public BoardAddedEvent(Board board) {
        this.board = board;
    }
}
