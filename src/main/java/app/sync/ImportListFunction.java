/*
 * Builds the Completable that follows the imports. With overwrite set and count above zero, it
 * loads cached boards from importer.boardRepository, passes them to a MultiCallback and then runs
 * a ConsumerAdapter action. Otherwise it completes at once.
 */
package app.sync;

import app.boards.BoardsManager;
import app.completable.CompletableEmpty;
import app.completable.CompletableFromAction;
import app.core.ConsumerAdapter;
import app.events.MultiCallback;
import app.functions.ActionTask;
import io.reactivex.Completable;

import io.reactivex.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.util.concurrent.atomic.AtomicInteger;

import sandbox.art.sandbox.device_content_sync.ContentImporter;

/**
 * Runs the follow-up step when overwriting and at least one item was counted.
 */
public final class ImportListFunction implements ActionTask {
  public final ContentImporter importer;
  public final boolean overwrite;
  public final AtomicInteger count;

  public ImportListFunction(ContentImporter importer, boolean overwrite, AtomicInteger count) {
    this.importer = importer;
    this.overwrite = overwrite;
    this.count = count;
  }

  @Override public final Object apply(Object value) {
    ContentImporter importer = this.importer;
    boolean overwrite = this.overwrite;
    AtomicInteger count = this.count;
    Completable result;
    // count is read when apply runs, not when the returned Completable is subscribed.
    if (overwrite && count.get() > 0) {
      BoardsManager repository = importer.boardRepository;
      SingleObserveOn observed = repository.loadCachedBoards();
      MultiCallback callback = new MultiCallback(repository, 25);
      Completable completable = new SingleFlatMapCompletable<>(observed, callback);
      ConsumerAdapter action = new ConsumerAdapter(9);
      // andThen starts the action only after the board step completes; an error ends the chain
      // without it.
      result = completable.andThen(new CompletableFromAction(action));
    } else {
      result = CompletableEmpty.INSTANCE;
    }
    return result;
  }
}
