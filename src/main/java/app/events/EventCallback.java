package app.events;

/**
 * Called when the event the listener waits for happens.
 */
public interface EventCallback {
    void onEvent();
}
