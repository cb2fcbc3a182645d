package sandbox.art.sandbox.events;

/**
 * Posted by the importer of another device's content.
 */
public class ContentImporterEvent {
    public enum Action {
        PERSONAL_BOARDS_SAVED
    }

    public Action action;

    public ContentImporterEvent(Action action) {
        this.action = action;
    }
}
