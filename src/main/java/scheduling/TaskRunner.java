package scheduling;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/** Runs a job under the event store's lock: datatransport's SynchronizationGuard as the code names it. */
public interface TaskRunner extends SynchronizationGuard {

    interface Job<T> extends SynchronizationGuard.CriticalSection<T> {
    }
}
