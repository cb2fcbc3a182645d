package sandbox.art.sandbox.events;

/**
 * Posted when the colouring screen starts and stops.
 */
public class GameEvent {
    public enum Action {
        START,
        STOP
    }

    public final Action action;

    public GameEvent(Action action) {
        this.action = action;
    }
}
