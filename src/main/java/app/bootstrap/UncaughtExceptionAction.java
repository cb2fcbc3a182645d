/*
 * Action that stores a handler, a thread and a throwable. When run, it passes the thread and
 * throwable to the handler's uncaughtException on the calling thread.
 */
package app.bootstrap;

import io.reactivex.functions.Action;

public final class UncaughtExceptionAction implements Action {
    public final Thread.UncaughtExceptionHandler handler;
    public final Thread thread;
    public final Throwable throwable;

    public UncaughtExceptionAction(Thread.UncaughtExceptionHandler handler, Thread thread, Throwable throwable) {
        this.handler = handler;
        this.thread = thread;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        handler.uncaughtException(thread, throwable);
    }
}
