package app.queries;

import java.util.concurrent.Callable;

/** A database query that a {@link app.core.TrackingLiveData} runs again when its tables change. */
public interface QueryCallable<T> extends Callable<T> {
}
