package sandbox.art.sandbox.stats;

/**
 * One board statistics event: what happened to which board, and when.
 */
public final class BoardEvent {
    public enum ACTION {
        BOARD_VIEWED, BOARD_OPENED, PURCHASED_BY_BOARD
    }

    public final String boardId;
    public final ACTION action;
    public final long time;

    public BoardEvent(String boardId, ACTION action) {
        this.boardId = boardId;
        this.action = action;
        this.time = System.currentTimeMillis();
    }
}
