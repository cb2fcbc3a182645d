package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Posted when one of the user's own boards was changed.
 */
public class PersonalBoardUpdatedEvent extends PersonalBoardEvent {
    public PersonalBoardUpdatedEvent(Board board) {
        super(board);
    }
}
