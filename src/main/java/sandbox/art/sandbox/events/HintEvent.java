package sandbox.art.sandbox.events;

/**
 * Posted when a hinted board was viewed.
 */
public class HintEvent {
    public enum Action {
        VIEWED
    }

    public final String boardId;
    public Action action;

    public HintEvent(String boardId, Action action) {
        this.boardId = boardId;
        this.action = action;
    }
}
