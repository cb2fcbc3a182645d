/*
 * Runs on the scheduler's executor. It looks up the backend named by the transport context, lets
 * that backend decorate the event, and persists the result inside the scheduler's synchronization
 * guard through a DeferredAction. A missing backend, or any exception, is only logged as a
 * warning.
 */
package app.transport;

import app.core.CallbackAdapter;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;

public final class EventDispatchTask implements Runnable {

    public final EventScheduler scheduler;
    public final TransportContext transportContext;
    public final CallbackAdapter transportScheduleCallback;
    public final EventInternal event;

    public EventDispatchTask(
            EventScheduler scheduler, TransportContext transportContext,
            CallbackAdapter transportScheduleCallback,
            EventInternal event) {
        this.scheduler = scheduler;
        this.transportContext = transportContext;
        this.transportScheduleCallback = transportScheduleCallback;
        this.event = event;
    }

    @Override
    public void run() {
        EventScheduler scheduler = this.scheduler;
        TransportContext transportContext = this.transportContext;
        EventInternal event = this.event;

        TransportBackend transport;
        try {
            transport = scheduler.transportRegistry.get(transportContext.getBackendName());

            // An unregistered backend logs a warning and returns without persisting anything.
            if (transport == null) {
                String message =
                        String.format(
                                "Transport backend '%s' is not registered", transportContext.getBackendName());
                EventScheduler.LOGGER.warning(message);
                new IllegalArgumentException(message);
                return;
            }
            EventInternal transformedEvent = transport.decorate(event);
            // Persisting the event and updating the processed count run together as one critical
            // section.
            scheduler.uploader.runCriticalSection(new DeferredAction(scheduler, transportContext, transformedEvent));
        } catch (Exception ex) {
            EventScheduler.LOGGER.warning("Error scheduling event " + ex.getMessage());
        }
    }
}
