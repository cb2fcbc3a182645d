package sandbox.art.sandbox.events;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * A change to a stored board: the board, when there is one, its id and what happened.
 */
public class StorageEventData extends StorageEvent {
    public Board board;
    public String boardId;
    public Action action;
}
