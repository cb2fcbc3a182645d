package app.tasks;

import app.events.StorageManager;

import bindings.ListenerProvider;

import di.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import scheduling.TaskRunner;

public final class SyncWorkerFactory implements Factory {
   public final Provider<Executor> executorProvider;
   public final Provider<StorageManager> dataSourceProvider;
   public final Provider<EntryListener> listenerProvider;
   public final Provider<TaskRunner> schedulerProvider;

   public SyncWorkerFactory(Provider executorProvider, Provider dataSourceProvider, ListenerProvider listenerProvider, Provider schedulerProvider) {
      this.executorProvider = executorProvider;
      this.dataSourceProvider = dataSourceProvider;
      this.listenerProvider = listenerProvider;
      this.schedulerProvider = schedulerProvider;
   }

   /**
    * Every call creates a new SyncWorker and asks each provider again. The casts fail with
    * ClassCastException if a provider yields another type.
    */
   @Override
   public final Object get() {
      return new SyncWorker((Executor)this.executorProvider.get(), (StorageManager)this.dataSourceProvider.get(), (EntryListener)this.listenerProvider.get(), (TaskRunner)this.schedulerProvider.get());
   }
}
