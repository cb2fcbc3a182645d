/*
 * Queues tasks and hands them to the delegate one at a time, in submission order, starting the
 * next only after the previous one returns or throws.
 */
package app.core;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs submitted tasks one after another on the delegate executor.
 */
public final class SerialExecutor implements Executor {
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public final Executor delegate;
    /**
     * Holds the wrapper currently given to the delegate, or null when idle; execute starts the
     * queue only while this is null.
     */
    public Runnable active;

    public SerialExecutor(final Executor executor) {
        delegate = executor;
    }

    public final synchronized void runNext() {
        if ((active= tasks.poll()) != null) {
            delegate.execute(active);
        }
    }

    public final synchronized void execute(final Runnable task) {
        tasks.offer(new Runnable() {
            public final void run() {
                try {
                    task.run();
                } finally {
                    // Sits in finally so the queue keeps moving even when a task throws.
                    runNext();
                }
            }
        });
        if (active == null) {
            runNext();
        }
    }
}
