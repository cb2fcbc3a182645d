/*
 * When called, queries repository.contentDao with the board id and the event type's enum constant
 * name, returning the DAO's result unchanged.
 */
package userevent;

import java.util.concurrent.Callable;

import sandbox.art.sandbox.user_events.UserEventType;

/**
 * Looks up stored messages for a board and event type.
 */
public final class LoadBoardCallable implements Callable {

    public final SandboxRepository repository;
    public final String boardId;
    public final UserEventType type;

    public LoadBoardCallable(SandboxRepository repository, String boardId, UserEventType type) {
        this.repository = repository;
        this.boardId = boardId;
        this.type = type;
    }

    public Object call() {
        // A null type throws NullPointerException at name().
        return this.repository.contentDao.findByBoardAndType(this.boardId, this.type.name());
    }
}
