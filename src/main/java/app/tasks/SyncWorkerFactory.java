/*
 * Builds SyncWorker instances for the injection graph from four providers, one per constructor
 * argument. The providers are only stored here and are first read inside get, so a provider can be
 * bound before the value it yields exists.
 */
package app.tasks;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class SyncWorkerFactory implements Factory {
   public final Provider<Executor> executorProvider;
   public final Provider<EventStore> dataSourceProvider;
   public final Provider<EntryListener> listenerProvider;
   public final Provider<SynchronizationGuard> schedulerProvider;

   /**
    * The parameters are raw Provider types that go unchecked into the typed fields. Their order
    * must be executor, event store, listener, then guard.
    */
   public SyncWorkerFactory(Provider executorProvider, Provider dataSourceProvider, Provider listenerProvider, Provider schedulerProvider) {
      this.executorProvider = executorProvider;
      this.dataSourceProvider = dataSourceProvider;
      this.listenerProvider = listenerProvider;
      this.schedulerProvider = schedulerProvider;
   }

   /**
    * Every call creates a new SyncWorker and asks each provider again. It fails with
    * ClassCastException if a provider yields another type.
    */
   @Override
   public final Object get() {
      return new SyncWorker(this.executorProvider.get(), this.dataSourceProvider.get(), this.listenerProvider.get(), this.schedulerProvider.get());
   }
}
