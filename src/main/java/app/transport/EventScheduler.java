package app.transport;

import app.backends.ConfigStore;
import app.core.CallbackAdapter;
import app.events.StorageManager;
import app.runtime.EventModel;
import app.runtime.EventRecord;
import app.runtime.TransportRuntime;
import app.sync.TaskRunner;
import app.tasks.EntryListener;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

public final class EventScheduler implements EventSink {

    /**
     * The logger is named after TransportRuntime, so the scheduler's messages appear under that
     * name.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    public final ConfigStore transportRegistry;
    public final EntryListener eventStore;
    public final StorageManager synchronizer;
    public final TaskRunner uploader;

    @Inject
    public EventScheduler(
            Executor executor,
            ConfigStore transportRegistry,
            EntryListener eventStore,
            StorageManager synchronizer,
            TaskRunner uploader) {
        this.executor = executor;
        this.transportRegistry = transportRegistry;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
        this.uploader = uploader;
    }

    @Override
    public void dispatch(
            CallbackAdapter callbackAdapter, EventRecord payload, EventModel event) {
        // Returns at once, and all lookup and encoding runs on the executor. The argument named
        // event is the transport context, and payload is the event itself.
        executor.execute(new EventDispatchTask(this, event, callbackAdapter, payload));
    }
}
