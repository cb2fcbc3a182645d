package app.bootstrap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

/**
 * Lazily creates one shared EventBus, built with no-subscriber messages turned off.
 */
public final class TrackerHolder {
    public static volatile EventBus instance;

    public static EventBus getInstance() {
        // Double-checked locking: volatile ensures readers outside the lock see a fully
        // constructed dispatcher.
        if (instance == null) {
            synchronized (TrackerHolder.class) {
                if (instance == null) {
                    EventBusBuilder builder = EventBus.builder();
                    builder.logNoSubscriberMessages(false);
                    instance = builder.build();
                }
            }
        }
        return instance;
    }

    /** The same bus as getInstance. */
    public static EventBus getEventBus() {
        return getInstance();
    }
}
