/*
 * Looks up instances and their providers by class, either singly or as sets.
 */
package injection;

import java.util.Set;

import com.google.firebase.inject.Provider;

public interface Container {
    <T> T getInstance(Class<T> cls);

    <T> Provider<Set<T>> getProviderSet(Class<T> cls);

    <T> Provider<T> getProvider(Class<T> cls);

    <T> Set<T> getAllInstances(Class<T> cls);
}
