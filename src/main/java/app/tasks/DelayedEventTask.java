package app.tasks;

import e5.t_2;

import app.tasks.n_2;

public final class DelayedEventTask implements m5.a_2.a_3 {
    public final n_2 service;
    public final Iterable events;
    public final t_2 target;
    public final long delayMillis;

    public DelayedEventTask(n_2 service,
                            Iterable events,
                            t_2 target,
                            long delayMillis) {
        this.service = service;
        this.events = events;
        this.target = target;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object execute() {
        // Events are handed over first. Then target is scheduled at service.g.a() plus
        // delayMillis, e.g. 1000 + 500 = 1500.
        service.c.S(events);
        long scheduledTime = service.g.a() + delayMillis;
        service.c.O(scheduledTime, target);
        return null;
    }
}
