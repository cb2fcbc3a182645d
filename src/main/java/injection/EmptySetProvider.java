/*
 * Every get returns the shared, immutable empty set from Collections.
 */
package injection;

import java.util.Collections;

import com.google.firebase.inject.Provider;

public final class EmptySetProvider implements Provider {
    @Override
    public Object get() {
        return Collections.emptySet();
    }
}
