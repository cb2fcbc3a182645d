package injection;

import java.util.Collections;

import providers.ValueProvider;

public final class EmptySetProvider implements ValueProvider {
    @Override
    public Object get() {
        // The returned set is immutable, so adding to it throws UnsupportedOperationException.
        return Collections.emptySet();
    }
}
