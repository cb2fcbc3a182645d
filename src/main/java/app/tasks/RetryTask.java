/*
 * Reschedules one transport context with the next attempt number when run as a
 * synchronization-guard critical section, and returns null.
 */
package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class RetryTask implements SynchronizationGuard.CriticalSection
{

    public final TaskOwner owner;
    public final TransportContext event;
    /**
     * Attempt number of the run that created this task. execute passes attempt + 1, so 0 becomes
     * 1.
     */
    public final int attempt;

    public RetryTask(final TaskOwner owner, final TransportContext event, final int attempt)
    {
        this.owner = owner;
        this.event = event;
        this.attempt = attempt;
    }

    @Override
    public Object execute()
    {
        this.owner.scheduler.schedule(this.event, this.attempt + 1);
        return null;
    }

}
