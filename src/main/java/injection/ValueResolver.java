/*
 * Computes one value from a given component container each time resolve is called.
 */
package injection;

import com.google.firebase.components.ComponentContainer;

public interface ValueResolver<T> {
    Object resolve(ComponentContainer container);
}
