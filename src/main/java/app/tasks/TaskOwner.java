package app.tasks;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * The upload side of the event transport: the stores, the clock and the scheduler that its
 * critical sections (RetryTask, DelayedEventTask and the execute steps of the task adapters) work
 * on.
 */
public final class TaskOwner {
    public final EventStore eventStore;
    public final WorkScheduler scheduler;
    public final Clock clock;
    public final ClientHealthMetricsStore metricsStore;

    public TaskOwner(EventStore eventStore, WorkScheduler scheduler, Clock clock, ClientHealthMetricsStore metricsStore) {
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        this.clock = clock;
        this.metricsStore = metricsStore;
    }
}
