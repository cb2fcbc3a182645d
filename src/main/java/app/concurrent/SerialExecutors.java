package app.concurrent;

/** {@link KeyedExecutors} under the name these callers give it. */
public final class SerialExecutors extends KeyedExecutors {
}
