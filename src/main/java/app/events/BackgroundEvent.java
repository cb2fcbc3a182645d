package app.events;

/**
 * Event-bus event for the board feed when the app goes to the background.
 */
public final class BackgroundEvent {
}
