package executors;

import app.concurrent.KeyedExecutors;

/** {@link KeyedExecutors} under the name these callers give it. */
public final class ExecutorProvider extends KeyedExecutors {
}
