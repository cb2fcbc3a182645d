package app.transport;

import app.backends.TransportBackend;
import app.core.CallbackAdapter;
import app.runtime.Event;
import app.runtime.EventModel;
import app.runtime.EventRecord;
import app.runtime.Payload;

/**
 * Looks up the event's backend, encodes the event with it, and queues the storing step on the
 * uploader.
 */
public final class EventDispatchTask implements Runnable {

    public final EventScheduler scheduler;
    public final Event transportContext;
    public final CallbackAdapter transportScheduleCallback;
    public final Payload event;

    public EventDispatchTask(
            EventScheduler scheduler, EventModel transportContext,
            CallbackAdapter transportScheduleCallback,
            EventRecord event) {
        this.scheduler = scheduler;
        this.transportContext = transportContext;
        this.transportScheduleCallback = transportScheduleCallback;
        this.event = event;
    }

    @Override
    public void run() {
        EventScheduler scheduler = this.scheduler;
        Event transportContext = this.transportContext;
        Payload event = this.event;

        TransportBackend transport;
        try {
            transport = scheduler.transportRegistry.get(transportContext.getBackendName());

            // An unregistered backend is logged and the event dropped.
            if (transport == null) {
                String message =
                        String.format(
                                "Transport backend '%s' is not registered", transportContext.getBackendName());
                EventScheduler.LOGGER.warning(message);
                new IllegalArgumentException(message);
                return;
            }
            EventRecord transformedEvent = transport.encode(event);
            scheduler.uploader.submit(new DeferredAction(scheduler, transportContext, transformedEvent));
        } catch (Exception ex) {
            EventScheduler.LOGGER.warning("Error scheduling event " + ex.getMessage());
        }
    }
}
