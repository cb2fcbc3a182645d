package sandbox.art.sandbox.events;

/**
 * Posted when new presets were found.
 */
public class PresetEvent {
    public enum Action {
        FOUND_NEW
    }

    public final Action action = Action.FOUND_NEW;
}
