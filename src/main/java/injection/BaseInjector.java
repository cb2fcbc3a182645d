/*
 * Builds single-instance and set lookups on the provider methods that subclasses supply.
 * Subclasses must also implement applyTypeface and onTrimMemory.
 */
package injection;

import android.graphics.Typeface;

import java.util.Set;

import com.google.firebase.inject.Provider;

public abstract class BaseInjector implements Container {
   @Override // injection.Container
   public <T extends Object> T getInstance(Class<T> cls) {
      Provider<T> provider = getProvider(cls);
      // A missing binding gives null rather than an exception.
      if (provider == null) {
         return null;
      }
      return provider.get();
   }

   @Override // injection.Container
   public <T extends Object> Set<T> getAllInstances(Class<T> cls) {
      return getProviderSet(cls).get();
   }

   public Iterable getComponents() {
      return null;
   }

   public abstract void applyTypeface(Typeface typeface, boolean enabled);

   public abstract void onTrimMemory(int i);
}
