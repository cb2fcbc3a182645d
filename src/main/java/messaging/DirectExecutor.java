/*
 * Implements Executor inline: execute returns once the task finishes, and any exception the task
 * throws reaches the caller.
 */
package messaging;

import java.util.concurrent.Executor;

/** Runs each task directly on the calling thread. */
public final class DirectExecutor implements Executor {

    public final int kind;

    public DirectExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public final void execute(Runnable runnable) {
        // Both branches run the task, so kind has no effect.
        switch (this.kind) {
            default:
                runnable.run();
                break;
            case 0:
                runnable.run();
                break;
        }
    }
}
