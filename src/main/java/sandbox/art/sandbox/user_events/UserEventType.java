package sandbox.art.sandbox.user_events;

/**
 * The user events sent to the server.
 */
public enum UserEventType {
    COLORING_PREVIEW_TAPPED,
    COLORING_STARTED,
    COLORING_FINISHED,
    COLORING_PURCHASED
}
