/*
 * Accepts transport events and hands each one to an executor as an EventDispatchTask. That task
 * uses the backend registry, event store, entry listener and synchronization guard held here.
 * dispatch returns immediately, and the backend lookup and persistence happen later on the
 * executor's thread.
 */
package app.transport;

import app.core.CallbackAdapter;
import app.tasks.EntryListener;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

public final class EventScheduler implements EventSink {

    /**
     * Named after TransportRuntime, so these warnings appear under that runtime's logger.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    public final BackendRegistry transportRegistry;
    public final EntryListener eventStore;
    public final EventStore synchronizer;
    public final SynchronizationGuard uploader;

    @Inject
    public EventScheduler(
            Executor executor,
            BackendRegistry transportRegistry,
            EntryListener eventStore,
            EventStore synchronizer,
            SynchronizationGuard uploader) {
        this.executor = executor;
        this.transportRegistry = transportRegistry;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
        this.uploader = uploader;
    }

    @Override
    public void dispatch(
            CallbackAdapter callbackAdapter, EventInternal payload, TransportContext event) {
        // Despite the parameter names, event is the transport context and payload is the event;
        // the task constructor takes them in context-then-event order.
        executor.execute(new EventDispatchTask(this, event, callbackAdapter, payload));
    }
}
