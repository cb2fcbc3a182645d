package app.bootstrap;

import events.EventDispatcher;
import events.EventDispatcherBuilder;

/**
 * Lazily creates one shared EventDispatcher, built with enabled set to false.
 */
public final class TrackerHolder {
    public static volatile EventDispatcher instance;

    public static EventDispatcher getInstance() {
        // Double-checked locking: volatile ensures readers outside the lock see a fully
        // constructed dispatcher.
        if (instance == null) {
            synchronized (TrackerHolder.class) {
                if (instance == null) {
                    EventDispatcherBuilder builder = new EventDispatcherBuilder();
                    builder.enabled = false;
                    instance = new EventDispatcher(builder);
                }
            }
        }
        return instance;
    }
}
