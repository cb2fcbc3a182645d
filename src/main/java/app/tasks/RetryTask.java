package app.tasks;

import events.EventModel;

import sync.TaskRunner;

public final class RetryTask implements TaskRunner.Task2
{

    public final TaskOwner owner;
    public final EventModel event;
    public final int attempt;

    public RetryTask(final TaskOwner owner, final EventModel event, final int attempt)
    {
        this.owner = owner;
        this.event = event;
        this.attempt = attempt;
    }

    @Override
    public Object execute()
    {
        // Reschedules the same event one attempt later, e.g. attempt 2 schedules attempt 3.
        this.owner.scheduler.schedule(this.event, this.attempt + 1);
        return null;
    }

}
