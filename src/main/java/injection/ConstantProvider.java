package injection;

public final class ConstantProvider implements ValueResolver {
    public final Object value;

    public ConstantProvider(Object obj) {
        this.value = obj;
    }

    @Override // injection.ValueResolver
    public Object resolve(EventStore eventStore) {
        return this.value;
    }
}
