package app.tasks;

import app.events.StorageManager;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import scheduling.TaskRunner;

/**
 * Holds what the job in TaskCallback.execute reads: dataSource supplies the events and listener
 * receives each one.
 */
public final class SyncWorker {
   public final Executor executor;
   public final StorageManager dataSource;
   public final EntryListener listener;
   public final TaskRunner scheduler;

   @Inject
   public SyncWorker(Executor executor, StorageManager dataSource, EntryListener listener, TaskRunner scheduler) {
      this.executor = executor;
      this.dataSource = dataSource;
      this.listener = listener;
      this.scheduler = scheduler;
   }
}
