/*
 * Holds an executor, an event store, an EntryListener and a synchronization guard, all injected
 * through the constructor and kept in public final fields. TaskCallback.execute reads the store
 * and listener from it.
 */
package app.tasks;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

import javax.inject.Inject;

public final class SyncWorker {
   public final Executor executor;
   public final EventStore dataSource;
   public final EntryListener listener;
   public final SynchronizationGuard scheduler;

   @Inject
   public SyncWorker(Executor executor, EventStore dataSource, EntryListener listener, SynchronizationGuard scheduler) {
      this.executor = executor;
      this.dataSource = dataSource;
      this.listener = listener;
      this.scheduler = scheduler;
   }
}
