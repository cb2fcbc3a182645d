/*
 * Maps one imported file to an Observable that imports it and emits no items. The file goes to a
 * BoardImportTask together with a target directory derived from its path. The resulting Single is
 * chained through the unpacker's callbacks, a finally action taking the file and target directory,
 * a lifecycle hook holding the count and a FallbackFunction that receives errors. The whole chain
 * is subscribed on importer.workScheduler.
 */
package app.sync;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import app.callbacks.MultiActionListener;
import app.completable.CompletableDoOnLifecycle;
import app.core.CallbackDispatcher;
import app.core.FallbackFunction;
import app.functions.ActionTask;
import io.reactivex.internal.functions.Functions;
import scheduling.IoScheduler;
import io.reactivex.internal.operators.single.SingleFromCallable;
import app.sync2.BoardImportTask;
import app.sync2.BoardSyncStrategy;
import app.tasks.StatsUploadTask;
import app.tasks.CallbackAdapter;

import io.reactivex.internal.operators.completable.CompletableDoFinally;
import io.reactivex.internal.operators.completable.CompletableResumeNext;
import io.reactivex.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.internal.operators.maybe.MaybeFlatMapCompletable;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFlatMapMaybe;
import io.reactivex.internal.operators.single.SingleObserveOn;

import sandbox.art.sandbox.device_content_sync.ContentImporter;

/**
 * Imports supplied file.
 */
public final class ImportFileFunction implements ActionTask {
  public final ContentImporter importer;
  public final BoardSyncStrategy unpacker;
  public final boolean overwrite;
  public final AtomicInteger count;

  public ImportFileFunction(ContentImporter importer, BoardSyncStrategy unpacker, boolean overwrite,
                            AtomicInteger count) {
    this.importer = importer;
    this.unpacker = unpacker;
    this.overwrite = overwrite;
    this.count = count;
  }

  @Override public final Object apply(Object value) {
    ContentImporter importer = this.importer;
    BoardSyncStrategy unpacker = this.unpacker;
    boolean overwrite = this.overwrite;
    AtomicInteger count = this.count;
    File file = (File) value;
    // Target directory is the file path without its extension.
    String absolutePath = file.getAbsolutePath();
    // Example: "/d/boards/b1.zip" gives target "/d/boards/b1", and a path without '.' is used
    // whole; the separator child adds nothing to the path.
    int extensionIndex = absolutePath.lastIndexOf('.');
    File targetDir = new File(extensionIndex != -1 ? absolutePath.substring(0, extensionIndex) : absolutePath,
        File.separator);
    BoardImportTask task = new BoardImportTask(unpacker, file, targetDir, overwrite);
    SingleFromCallable single = new SingleFromCallable<>(task);
    CallbackDispatcher dispatcher = new CallbackDispatcher(unpacker, 14);
    // From here the flatMapped stages run on the computation scheduler.
    SingleObserveOn observed = (SingleObserveOn) new SingleFlatMap<>(single, dispatcher).observeOn(IoScheduler.computation);
    CallbackAdapter adapter = new CallbackAdapter(6, unpacker, targetDir);
    SingleFlatMapMaybe maybe = new SingleFlatMapMaybe<>(observed, adapter);
    MultiActionListener listener = new MultiActionListener(unpacker, 7);
    MaybeFlatMapCompletable completable = new MaybeFlatMapCompletable<>(maybe, listener);
    StatsUploadTask finallyAction = new StatsUploadTask(1, file, targetDir);
    CompletableSubscribeOn subscribed =
        (CompletableSubscribeOn) new CompletableDoFinally(completable, finallyAction).subscribeOn(importer.workScheduler);
    CallbackDispatcher countAction = new CallbackDispatcher(count, 13);
    io.reactivex.functions.Consumer emptyConsumer = Functions.emptyConsumer();
    io.reactivex.functions.Action emptyAction = Functions.EMPTY_ACTION;
    CompletableDoOnLifecycle lifecycle = new CompletableDoOnLifecycle(subscribed, emptyConsumer, countAction,
        emptyAction);
    FallbackFunction fallback = new FallbackFunction(10);
    // CompletableResumeNext hands any error to the FallbackFunction and continues with the
    // Completable it returns; toObservable completes without items.
    return new CompletableResumeNext(lifecycle, fallback).toObservable();
  }
}
