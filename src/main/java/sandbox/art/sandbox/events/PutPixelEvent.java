package sandbox.art.sandbox.events;

/**
 * Posted when the user put a pixel.
 */
public class PutPixelEvent {
    public enum Action {
        SET_PIXEL
    }

    public final Action action = Action.SET_PIXEL;
}
