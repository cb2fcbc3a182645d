/*
 * Resolves a registration's value only when get is called, building a new EventStore from the
 * registration and TaskStore on each call and passing it to the registration's resolver.
 */
package injection;

import providers.ValueProvider;

public final class LazyProvider implements ValueProvider {
    public final Registration container;
    public final TaskStore component;

    public LazyProvider(TaskStore component, Registration container) {
        this.component = component;
        this.container = container;
    }

    @Override
    public Object get() {
        return this.container.resolver.resolve(new EventStore(this.container, this.component));
    }
}
