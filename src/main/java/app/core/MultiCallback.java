/*
 * Bundles many unrelated callbacks into one object, where a kind number and a target chosen at
 * construction decide what each callback interface method does, with target cast to whatever that
 * kind needs. onResult handles board results for a list holder or a save task. apply builds RxJava
 * pipelines for encoding animation frames, exporting or importing content, loading collection
 * boards and deleting collections, or runs small database and bitmap steps. subscribe starts a
 * board card transition, while run and onAnimationEnd react to completion. A caller must pair the
 * kind with the matching target type and call the interface method that kind belongs to, since
 * other kinds fall into each method's default branch.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Pair;
import android.view.View;

import androidx.work.ListenableWorker;

import java.io.File;
import java.util.List;

import app.adapters.BoardsListAdapter;
import animation.AnimationEndListener;
import app.board.transition.BoardCard;
import app.boards.AccountRepository;
import app.boards.BoardsManager;
import app.boards.CollectionRepository;
import app.boards.PagedResult;
import app.boards.ResultCallback;
import app.boards3.BoardListFragment2;
import app.boards3.BoardsListFragment;
import app.bootstrap.TrackerHolder;
import app.callbacks.ResultConsumer2;
import app.callbacks.WebpEncodeConsumer;
import app.events.MultiTaskAdapter;
import app.sandbox.boards.FullBoardEditor;
import app.saving.BoardSaveTask;
import app.sync2.CollectionStore;
import app.tasks.StatsUploadTask;
import app.tasks.TaskCallback;
import app.tasks.TaskDispatcher;

import auth.LoginFragment;

import io.reactivex.internal.operators.mixed.SingleFlatMapObservable;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.subjects.PublishSubject;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;

import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.fragments.drawing.workers.AnimationEncodeWorker;
import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.events.BoardUpdatedEvent;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

import java.io.IOException;
import app.zalranix.OverlayTouchHandler;
import app.boards.AnimatedFrameStore;
import app.boards.BoardLoadTask;
import export.WebpExporter;
import pelnelio.CollectionExporter;
import app.logging.Logger2;
import app.store.DrawingStorage;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.completable.CompletableEmpty;
import io.reactivex.internal.operators.observable.ObservableDoOnEach;
import io.reactivex.internal.operators.observable.ObservableEmpty;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.internal.operators.observable.ObservableFlattenIterable;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.schedulers.Schedulers;

public final class MultiCallback implements androidx.arch.core.util.Function, app.events.EventStore2.EventListener, Action, ResultCallback, io.reactivex.functions.Function, io.reactivex.CompletableOnSubscribe, AnimationEndListener {
    /**
     * Each interface method switches on kind on its own, so the same number can mean different
     * things in onResult, apply and run.
     */
    public final int kind;
    public final Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * result is read as a Board in both branches here.
     */
    @Override
    public final void onResult(Throwable error, Object result) {
        switch (kind) {
            case 6:
                BoardsListFragment.Holder listener = (BoardsListFragment.Holder) this.target;
                // The board path is taken only with a non-null result and an attached activity;
                // otherwise control falls through to the logging below.
                if (result != null) {
                    if (listener.fragment.getActivity() != null) {
                        Board board = (Board) result;
                        // SIMILAR is added only when missing, so the property is not added twice.
                        if (!board.hasProperty(Board.Property.SIMILAR)) {
                            board.addProperty(Board.Property.SIMILAR);
                        }
                        BoardsListFragment fragment = listener.fragment;
                        FullBoardEditor boardEditor = new FullBoardEditor(board, fragment.repository, fragment.sourceRepository, true);

                        return;
                    }
                }
                // With neither a board nor an error, a synthetic exception is logged so the case
                // still shows up in the log.
                if (error != null) {
                    Logger2.log(error);
                } else {
                    Exception exception = new Exception("No board and no error!");
                    Logger2.log(exception);
                }
                return;
            // The default branch handles a BoardSaveTask: the listener is notified and a
            // BoardUpdatedEvent is posted even when saving failed, so the failure is only logged.
            default:
                BoardSaveTask task = ((BoardSaveTask) this.target);
                final Board savedBoard = (Board) result;
                if (error != null) {
                    String message = String.format("Can't save board #%s", task.source.board.getId());
                    Object[] arg = {error};
                    Logger2.log.e(message, arg);
                }
                if (task.listener != null) {
                    task.listener.onDone();
                }
                TrackerHolder.getInstance().post(new BoardUpdatedEvent(task.source.board));
                return;
        }
    }

    /**
     * What obj is depends on kind: a database, an Account, a Board, a PagedResult, a ResponseBody,
     * a Pair or a BoardCollection.
     */
    @Override
    public final Object apply(Object obj) {
        Bitmap bitmap2 = null;

        switch (kind) {
            case 1:
                app.events.EventStore2 store = (app.events.EventStore2) target;
                SQLiteDatabase db = (SQLiteDatabase) obj;
                db.compileStatement("DELETE FROM log_event_dropped").execute();
                // The clock value is concatenated straight into the SQL text. Dropped
                // events are deleted before the timestamp is written.
                db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute();
                return null;
            // Wraps a TaskDispatcher built on the fragment's account repository in a Single that
            // runs it on subscription.
            case 8:
                LoginFragment loginFragment = (LoginFragment) target;
                Account account = (Account) obj;
                AccountRepository accountRepository1 = loginFragment.accountRepository;

                TaskDispatcher dispatcher = new TaskDispatcher(accountRepository1, 16);

                return new SingleCreate<>(dispatcher);
            // Encodes a board's animation to anim.webp in its cache directory. Frames load on the
            // io scheduler and are expanded into single items, which pass through PipelineStep and
            // are fed to the WebP encoder one by one. The collected list then drives the final
            // encoder step.
            case 9:
                AnimationEncodeWorker worker = (AnimationEncodeWorker) target;
                WebpExporter encoder;
                Board board3 = (Board) obj;
                try {
                    Context context = worker.a;
                    BoardsManager repository = worker.boardsManager;
                    String boardId = board3.getId();
                    DrawingStorage cache = repository.cache;
                    File boardCacheDir = cache.boardDir(boardId);

                    File file = new File(boardCacheDir, "anim.webp");
                    encoder = new WebpExporter(context, file);
                    encoder.options.mode = 0;
                } catch (UnsatisfiedLinkError | IOException e) {
                    return Single.just(ListenableWorker.Result.failure());
                }

                AnimatedFrameStore frameStore = worker.frameStore;
                String boardId = board3.getId();

                BoardLoadTask singleSubscribe = new BoardLoadTask(boardId, 0, frameStore);
                SingleFromCallable frameSingle = new SingleFromCallable<>(singleSubscribe);

                Scheduler m = Schedulers.io();
                SingleObserveOn animatedFrames = (SingleObserveOn) frameSingle.subscribeOn(m).observeOn(AndroidSchedulers.mainThread());

                ValueMapper h = new ValueMapper(6);
                SingleFlatMap singleFlatMap = new SingleFlatMap(animatedFrames, h);

                Observable k = singleFlatMap.toObservable();

                CallbackAdapter callbackAdapter = new CallbackAdapter(9);
                ObservableFlattenIterable observableMap = new ObservableFlattenIterable(k, callbackAdapter);
                PipelineStep r = new PipelineStep(4, worker, board3);
                // A maxConcurrency of 1 keeps frames processed one at a time in emission order,
                // and observing on the single scheduler runs every encode call on the same thread.
                ObservableObserveOn observableObserveOn = (ObservableObserveOn) observableMap.flatMap(r, 1).observeOn(Schedulers.single());

                WebpEncodeConsumer s = new WebpEncodeConsumer(2, encoder, board3);
                Consumer consumer = Functions.emptyConsumer();
                Action action = Functions.EMPTY_ACTION;
                // Only onNext has a real handler, so errors and completion pass through unchanged.
                ObservableDoOnEach withConsumer = new ObservableDoOnEach(observableObserveOn, s, consumer, action, action);

                Single encodedFrames = withConsumer.toList();

                MultiTaskAdapter multiTaskAdapter = new MultiTaskAdapter(4, encoder, board3);
                SingleFlatMap singleFlatMap2 = new SingleFlatMap(encodedFrames, multiTaskAdapter);
                MultiAction encoderAction = new MultiAction(encoder, 7);

                // The encoder action runs on success, on error and on disposal, because doFinally
                // fires in every terminal case.
                SingleDoFinally encodeResult = new SingleDoFinally(singleFlatMap2, encoderAction);
                return encodeResult;
            // Replaces the exporter's collections with the loaded items and clears the saved board
            // ids. Models are built and saved only when the item list is non-null, so a null list
            // just resets that state.
            case 11:
                ContentExporter exporter = (ContentExporter) target;
                PagedResult searchResult = (PagedResult) obj;
                CollectionExporter collectionExporter = exporter.collectionExporter;
                final List boards = searchResult.items;
                synchronized (collectionExporter) {
                    synchronized (collectionExporter) {
                        collectionExporter.collections = boards;
                        collectionExporter.savedBoardIds.clear();
                        if (boards != null) {
                            collectionExporter.buildExchangeModels();
                            collectionExporter.saveCollections();
                        }
                    }
                }
                // The export work is done synchronously above, so an already completed Completable
                // is returned.
                return CompletableEmpty.INSTANCE;
            case 13:
                ContentImporter importer = (ContentImporter) target;
                ResponseBody body = (ResponseBody) obj;
                // fromAction defers the copy until subscription, and an IOException thrown by the
                // copy becomes the Completable's error.
                return Completable.fromAction(() -> FileUtils.copyInputStreamToFile(body.byteStream(), importer.archiveFile));
            // Loads the boards of the pair's collection: ids are emitted on io and mapped, then
            // resolved through TaskCallback with up to 10 inner streams at once. The results are
            // collected into a list that StatsUploadTask turns into the returned Observable.
            case 14:
                CollectionStore store2 = (CollectionStore) target;
                Pair itemAndSnapshot = (Pair) obj;
                Observable boardIds = Observable.fromIterable(((BoardCollection) itemAndSnapshot.first).getBoardIds()).subscribeOn(Schedulers.io());

                ValueMapper picassoHolder = new ValueMapper(7);
                ObservableMap map = new ObservableMap(boardIds, picassoHolder);
                TaskCallback r2 = new TaskCallback(store2, 11);
                ObservableObserveOn observedOn = (ObservableObserveOn) map.flatMap(r2, 10).observeOn(Schedulers.computation());

                // A loading error is replaced by an empty stream, so the list still completes with
                // whatever items arrived before the error.
                Observable o = observedOn.onErrorResumeNext(ObservableEmpty.INSTANCE);

                ResultConsumer2 resultConsumer = new ResultConsumer2(store2, 10);
                Single collected = new ObservableDoOnEach(o, resultConsumer, Functions.emptyConsumer(), Functions.EMPTY_ACTION, Functions.EMPTY_ACTION).toList();

                StatsUploadTask task = new StatsUploadTask(2, store2, itemAndSnapshot);
                SingleFlatMapObservable flatMapObservable = new SingleFlatMapObservable(collected, task);

                return flatMapObservable;
            case 16:
                // The false flag goes straight to deleteCollection, and the resulting Completable
                // is turned into an Observable for the caller's chain.
                return ((CollectionRepository) this.target).deleteCollection((BoardCollection) obj, false).toObservable();
            // The default branch, reached with kind 17, turns a (current, previous) frame pair
            // into bitmaps using the palette held in target; a null previous frame gives a null
            // second bitmap.
            default:
                List<Board.PaletteColor> palette = (List<Board.PaletteColor>) target;
                Pair<AnimatedFrame, AnimatedFrame> frames = (Pair<AnimatedFrame, AnimatedFrame>) obj;
                Bitmap bitmap1 = frames.first.getBitmap(palette);
                if (frames.second != null) {
                    bitmap2 = frames.second.getBitmap(palette);
                }
                // with a previous frame, white pixels of the current frame are left transparent
                if (bitmap2 != null) {
                    // A new ARGB_8888 bitmap starts fully transparent and only non-white pixels
                    // are copied, so a pixel at (2,5) that is exactly Color.WHITE stays
                    // transparent while a red one is copied as red.
                    Bitmap clone = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
                    for (int i = 0; i < bitmap1.getWidth(); i++) {
                        for (int j = 0; j < bitmap1.getHeight(); j++) {
                            int pixel = bitmap1.getPixel(i, j);
                            if (pixel != Color.WHITE) {
                                clone.setPixel(i, j, pixel);
                            }
                        }
                    }
                    bitmap1 = clone;
                }
                // The pair is returned already wrapped in a Single, as the flatMap calling this
                // expects.
                return Single.just(new Pair<>(bitmap1, bitmap2));
        }
    }

    /**
     * Fails the Completable when no view holder shows the board. Otherwise it stores the card's
     * location and corner radius, makes the root card visible and hands the emitter to a
     * PreDrawListener registered on the card's view tree.
     */
    @Override
    public final void subscribe(CompletableEmitter callback) {
        BoardCard transitionHandler = (BoardCard) this.target;
        final BoardsListAdapter.BoardViewHolder holder = transitionHandler.dataSource.findHolder(transitionHandler.boardId);
        if (holder == null) {
            callback.onError(new Throwable("Holder not found"));
        } else if (transitionHandler.rootCardView != null) {
            // Location and radius are computed before the listener is added, so they are set by
            // the first pre-draw pass.
            transitionHandler.location = transitionHandler.computeLocation(holder);
            transitionHandler.boardRadius = transitionHandler.computeCornerRadius(holder);

            transitionHandler.rootCardView.setVisibility(View.VISIBLE);
            transitionHandler.preDrawListener = new BoardCard.PreDrawListener(transitionHandler, holder, callback);
            transitionHandler.preDrawObserver = transitionHandler.rootCardView.getViewTreeObserver();
            transitionHandler.preDrawObserver.addOnPreDrawListener(transitionHandler.preDrawListener);
        }
    }

    @Override
    public final void onFinished() {
        onAnimationEnd();
    }

    /**
     * Re-applies the current pointer state once an animation ends: a pointer that is still down
     * gets its press replayed at the last position, and otherwise a release is sent.
     */
    public final void onAnimationEnd() {
        OverlayTouchHandler view = (OverlayTouchHandler) this.target;
        if (view.touchState.pointer.isDown()) {
            PointF position = view.touchState.position;
            view.onPointerPressed(position.x, position.y);
        } else {
            view.onPointerReleased();
        }
    }

    /**
     * Kinds 4 and 7 have their own cases, and every other kind completes the PublishSubject held
     * in target.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 4:
                ((SettingsActivity) this.target).refreshSettings();
                return;

            case 7:
                BoardListFragment2 listFragment = (BoardListFragment2) target;
                // storageChecked is set first so that maybeShowOnboarding sees it as true.
                listFragment.storageChecked = true;
                listFragment.maybeShowOnboarding();
                return;

            default:
                ((PublishSubject)target).onComplete();
        }
    }
}
