/*
 * Ignores the container and returns the object given at construction, the same instance every
 * time.
 */
package injection;

import com.google.firebase.components.ComponentContainer;

public final class ConstantProvider implements ValueResolver {
    public final Object value;

    public ConstantProvider(Object obj) {
        this.value = obj;
    }

    @Override // injection.ValueResolver
    public Object resolve(ComponentContainer container) {
        return this.value;
    }
}
