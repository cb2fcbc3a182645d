package injection;

public interface ValueResolver<T> {
    /**
     * The result is Object whatever T is, so callers must cast.
     */
    Object resolve(EventStore eventStore);
}
