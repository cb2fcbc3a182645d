/*
 * Dialog click handler with two behaviors chosen by the type code. For type 0 the pressed item
 * decides: item 0 builds and runs a full content export from settings, item 1 opens the QR code
 * scanner for a content sync, and other items do nothing. Any other type handles the GDPR prompt
 * on the board list: it turns the prompt off, enables GDPR analytics, may finish the first-start
 * flow, then initializes the app and starts tracking.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.actions.IndexedAction;
import app.animation.fragments.TaskCallable;
import app.boards3.BoardListFragment2;
import app.bootstrap.App;
import app.closures.ClosureK;
import app.completable.CompletableFromAction;
import app.core.CallbackDispatcher;
import app.core.ConsumerAdapter;
import app.core.FunctionAdapter;
import app.core.FunctionDispatcher;
import app.core.MultiCallback;
import app.dialog.BackgroundTask;
import app.functions.IndexedMapper;
import app.sync.ContentExportStep;
import app.tasks.TaskCallback;
import app.tasks.TaskDispatcher;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.QRCodeScannerActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.repositories.BoardsRepository;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public SettingsDialogClickListener(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.type) {
            case 0: {
                final SettingsActivity settingsActivity = (SettingsActivity) this.target;
                if (n == 0) {
                    // A fresh exporter is created for each export. The activity keeps the exporter
                    // and both observers as fields.
                    settingsActivity.contentExporter = new ContentExporter();
                    settingsActivity.showSyncDialog(new DialogClickListener(settingsActivity, 0));
                    // Exporter statuses are observed on the main thread and go to
                    // CallbackDispatcher kind 4, with errors to FunctionDispatcher kind 4. When
                    // the status stream completes, SettingsSyncTask runs.
                    final Observable statusUpdates = settingsActivity.contentExporter.statusSubject.observeOn(AndroidSchedulers.mainThread());
                    final SettingsSyncTask syncTask = new SettingsSyncTask(settingsActivity);
                    final Observable<Object> statusHook = statusUpdates.doOnComplete(syncTask);
                    final Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                    final CallbackDispatcher statusCallback = new CallbackDispatcher(settingsActivity, 4);
                    final FunctionDispatcher statusError = new FunctionDispatcher(4);
                    final LambdaObserver statusObserver = new LambdaObserver<>(statusCallback, statusError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    // Both subscriptions built here are tied to the activity's ON_DESTROY through
                    // AutoDispose.
                    statusHook.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from(settingsActivity, event))).subscribe(statusObserver);
                    settingsActivity.statusObserver = statusObserver;
                    final ContentExporter exporter = settingsActivity.contentExporter;
                    // The export is one Completable chain whose stages run in order through
                    // andThen. First comes a ContentExportStep, then per-collection work, then
                    // per-board work, then per-drawing work, then TaskCallback kind 9.
                    final ContentExportStep collectionsStep = new ContentExportStep(exporter);
                    final Completable completableFromAction = new CompletableFromAction(collectionsStep);
                    final Scheduler io = Schedulers.io();
                    final Completable prepared = completableFromAction.subscribeOn(io);
                    exporter.statusSubject.onNext(ContentExporter.Status.SAVING_COLLECTIONS);
                    // loadCollection(null) is called while the chain is assembled. Each emitted
                    // collection is handled by MultiCallback kind 11 on io threads.
                    final Observable collections = exporter.collectionsRepository.loadCollection(null).observeOn(io);
                    final MultiCallback collectionCallback = new MultiCallback(exporter, 11);
                    final Completable withCollections = prepared.andThen(collections.flatMapCompletable(collectionCallback));
                    exporter.statusSubject.onNext(ContentExporter.Status.SAVING_BOARDS);
                    final BoardsRepository boardsRepository = exporter.boardsRepository;
                    final TaskCallable taskCallable = new TaskCallable(boardsRepository, 2);
                    // Boards come from TaskCallable kind 2 on the repository and are expanded
                    // through ConsumerAdapter kind 8 and MultiCallback kind 18. Only those passing
                    // FunctionAdapter kind 9 reach the second ContentExportStep.
                    final Observable boards = Observable.fromCallable(taskCallable).subscribeOn(io).flatMap(new ConsumerAdapter(8)).flatMap(new app.events.MultiCallback(exporter, 18));
                    final FunctionAdapter functionAdapter = new FunctionAdapter(9);
                    final Observable boardItems = boards.filter(functionAdapter);
                    final ContentExportStep boardsStep = new ContentExportStep(exporter);
                    final Completable withBoards = withCollections.andThen(boardItems.flatMapCompletable(boardsStep));
                    // Drawing ids are read from the drawings cache at subscription time, flattened
                    // one per item and mapped by TaskDispatcher kind 13. They are then filtered by
                    // FunctionDispatcher kind 6, and CallbackDispatcher kind 11 handles each one
                    // that passes.
                    final Observable content = Single.fromCallable(exporter.drawingsRepository.cache::listDrawingIds).toObservable().flatMapIterable(new IndexedMapper(4)).map(new TaskDispatcher(exporter, 13)).observeOn(io);
                    final FunctionDispatcher contentMapper = new FunctionDispatcher(6);
                    final Observable contentItems = content.filter(contentMapper);
                    final CallbackDispatcher callbackDispatcher = new CallbackDispatcher(exporter, 11);
                    final Completable withContent = withBoards.andThen(contentItems.flatMapCompletable(callbackDispatcher));
                    final TaskCallback finishTask = new TaskCallback(exporter, 9);
                    final Completable completable = withContent.andThen(new CompletableFromAction(finishTask).subscribeOn(io).observeOn(AndroidSchedulers.mainThread()));
                    // BackgroundTask kind 1 zips the export and returns the archive.
                    final BackgroundTask resultCallable = new BackgroundTask(exporter, 1);
                    final Single result = Single.fromCallable(resultCallable);
                    // Through delaySubscription, the archive callable runs only after the whole
                    // export chain completes. If the chain fails, the Single fails with that error
                    // and BackgroundTask never runs.
                    final Single singleDelayWithCompletable = result.delaySubscription(completable);
                    final IndexedAction finallyAction = new IndexedAction(7);
                    // IndexedAction kind 7 runs however the archive Single ends. The result then
                    // moves to io for the SettingsSyncTask and FunctionAdapter kind 3 stages.
                    final Single onIo = singleDelayWithCompletable.doFinally(finallyAction).observeOn(io);
                    final SettingsSyncTask syncTask2 = new SettingsSyncTask(settingsActivity);
                    final Single upload = onIo.flatMap(syncTask2);
                    final FunctionAdapter functionAdapter2 = new FunctionAdapter(3);
                    final Single onMain = upload.flatMap(functionAdapter2).observeOn(AndroidSchedulers.mainThread());
                    final SettingsDialogCallback dialogCallback = new SettingsDialogCallback(settingsActivity);
                    // SettingsDialogCallback runs on termination or disposal. Success goes to
                    // SettingsConsumer kind 1 and errors to MultiActionListener kind 0.
                    final Single<Object> finished = onMain.doFinally(dialogCallback);
                    final SettingsConsumer settingsConsumer = new SettingsConsumer(settingsActivity, 1);
                    final MultiActionListener multiActionListener = new MultiActionListener(settingsActivity, 0);
                    final ConsumerSingleObserver consumerSingleObserver = new ConsumerSingleObserver<>(settingsConsumer, multiActionListener);
                    finished.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from(settingsActivity, event))).subscribe(consumerSingleObserver);
                    settingsActivity.exportObserver = consumerSingleObserver;
                }
                else if (n == 1) {
                    final Intent intent = new Intent(settingsActivity, QRCodeScannerActivity.class);
                    intent.putExtra("SYNC_CONTENT", true);
                    // Request code 1 identifies the scanner's result when it returns to the
                    // settings activity.
                    settingsActivity.startActivityForResult(intent, 1);
                    settingsActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
                return;
            }
            default: {
                final BoardListFragment2 boardListFragment2 = (BoardListFragment2) this.target;
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, and both flags are set before App.init and the tracking start.
                boardListFragment2.preferences.preferences.edit().putBoolean("gdpr_alert_enabled", false).apply();
                boardListFragment2.preferences.setGdprAnalyticsEnabled(true);
                if (boardListFragment2.hintsRequested) {
                    final String firstStartBoardId = boardListFragment2.getFirstStartBoardId();
                    if (firstStartBoardId != null) {
                        boardListFragment2.finishFirstStart(firstStartBoardId);
                    }
                }
                App.init(boardListFragment2.getActivity().getApplication());
                App.startAppsFlyerTracking();
                return;
            }
        }
    }
}
