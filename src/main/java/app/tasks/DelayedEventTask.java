/*
 * Run as a critical section, it marks a batch of events as failed in the event store and sets the
 * next call time of one transport context to the clock's current time plus a fixed delay.
 */
package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class DelayedEventTask implements SynchronizationGuard.CriticalSection {
    public final TaskOwner service;
    public final Iterable events;
    public final TransportContext target;
    /**
     * Offset in milliseconds added to the clock reading; zero schedules the next call at the
     * current time.
     */
    public final long delayMillis;

    public DelayedEventTask(TaskOwner service,
                            Iterable events,
                            TransportContext target,
                            long delayMillis) {
        this.service = service;
        this.events = events;
        this.target = target;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object execute() {
        // Events are handed over first. Then target is scheduled at the clock's time plus
        // delayMillis, e.g. 1000 + 500 = 1500.
        service.eventStore.recordFailure(events);
        long scheduledTime = service.clock.getTime() + delayMillis;
        service.eventStore.recordNextCallTime(target, scheduledTime);
        return null;
    }
}
