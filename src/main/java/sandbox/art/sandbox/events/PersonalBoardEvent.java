package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * About one of the user's own boards.
 */
public class PersonalBoardEvent {
    public final Board board;

    public PersonalBoardEvent(Board board) {
        this.board = board;
    }
}
