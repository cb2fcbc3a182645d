package sandbox.art.sandbox.events;

/**
 * What happened to a stored board.
 */
public class StorageEvent {
    public enum Action {
        UPDATE,
        UPDATE_ANIMATION,
        REMOVE
    }
}
