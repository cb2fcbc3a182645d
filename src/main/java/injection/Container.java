package injection;

import java.util.Set;

import providers.ValueProvider;

/**
 * In BaseInjector, getInstance yields null for an unregistered class.
 */
public interface Container {
    <T> T getInstance(Class<T> cls);

    <T> ValueProvider<Set<T>> getProviderSet(Class<T> cls);

    <T> ValueProvider<T> getProvider(Class<T> cls);

    <T> Set<T> getAllInstances(Class<T> cls);
}
