/*
 * Starts a device content import when the user confirms the dialog. A fresh importer is stored on
 * the settings activity, its status stream is forwarded to the activity on the main thread, and a
 * chain of import steps is built and subscribed, mostly on the IO scheduler. Both subscriptions
 * are kept on the activity and end at its ON_DESTROY. However the chain ends, the importer's
 * finally action and the dialog task run, and completion or error goes to the activity's handlers.
 */
package app.callbacks;

import android.content.DialogInterface;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.core.ActionAdapter;
import app.core.MultiCallback;
import app.dispatch.CallbackDispatcher;
import game.ImporterTask;
import app.sync.ContentImportStep;
import app.tasks.TaskCallback;
import app.tasks.TaskDispatcher;
import com.uber.autodispose.AutoDispose;
import workers.ImportFinisher;
import workers.ImportWorker;

import app.completable.CompletableDoOnLifecycle;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.CompletableSubscribeProxy;
import com.uber.autodispose.ObservableSubscribeProxy;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.completable.CompletableCreate;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.completable.CompletableAndThenCompletable;
import io.reactivex.internal.operators.completable.CompletableDoFinally;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.device_content_sync.ContentImporter;

public final class ImportClickListener implements DialogInterface.OnClickListener {
    /**
     * Settings screen that receives the new importer and both observers created on each click.
     */
    public final SettingsActivity activity;
    /**
     * Copied into the importer's transferId before the import chain is subscribed.
     */
    public final String sourcePath;

    public ImportClickListener(SettingsActivity settingsActivity, String str) {
        this.activity = settingsActivity;
        this.sourcePath = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity settingsActivity = this.activity;
        // Each click replaces the activity's importer, so the status stream and steps below all
        // refer to this new instance.
        settingsActivity.contentImporter = new ContentImporter();
        settingsActivity.showImportProgress(new DialogActionListener2(settingsActivity, 0));
        // Forward importer status updates to the activity until it is destroyed.
        ObservableObserveOn statusUpdates = (ObservableObserveOn) settingsActivity.contentImporter.statusSubject.observeOn(AndroidSchedulers.mainThread());
        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        // Disposes the status subscription when the settings screen reaches ON_DESTROY; the same
        // event scopes the import chain further down.
        AutoDisposeConverter<Object> statusConverter = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(settingsActivity, event));
        CallbackDispatcher nextCallback = new CallbackDispatcher(settingsActivity, 2);
        ActionAdapter errorCallback = new ActionAdapter(2);
        ObservableSubscribeProxy statusSource = (ObservableSubscribeProxy) statusUpdates.as(statusConverter);
        // Status values go to the dispatcher bound to the activity and errors to the adapter;
        // completion and subscription need no action.
        LambdaObserver statusObserver = new LambdaObserver<>(nextCallback, errorCallback, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        statusSource.subscribe(statusObserver);
        // The observer is both subscribed and stored, so the activity holds a handle that can
        // dispose it after onClick returns.
        settingsActivity.importStatusObserver = statusObserver;
        ContentImporter contentImporter = settingsActivity.contentImporter;
        // Assigned before the chain is built and subscribed, so any step that reads it runs after
        // the value is in place.
        contentImporter.transferId = this.sourcePath;
        // Run the import steps one after another.
        ContentImportStep firstAction = new ContentImportStep(contentImporter, 0);
        Completable firstStep = new CompletableFromAction(firstAction);
        Scheduler io = Schedulers.io();
        // Each andThen step subscribes only after the previous one completes; an error skips every
        // later step and goes downstream.
        Completable chain = firstStep.subscribeOn(io);
        SingleCreate prepare = contentImporter.api;
        TaskCallback taskMapper = new TaskCallback(contentImporter, 10);
        // The preparation waits on the importer's api single, maps its value through the task
        // callback and subscribes on the IO scheduler.
        SingleSubscribeOn prepared = (SingleSubscribeOn) new SingleFlatMap<>(prepare, taskMapper).subscribeOn(io);
        app.events.MultiCallback completableMapper = new app.events.MultiCallback(contentImporter, 19);
        // The single's value is turned into a completable, so no value travels between the steps
        // of the chain.
        chain = chain.andThen(new SingleFlatMapCompletable<>(prepared, completableMapper));
        ContentImportStep secondAction = new ContentImportStep(contentImporter, 1);
        chain = chain.andThen(new CompletableFromAction(secondAction).subscribeOn(io));
        ImporterTask importerTask = new ImporterTask(contentImporter, 1);
        // The create-based steps get no scheduler of their own, so each starts on the thread where
        // the previous step completed.
        chain = chain.andThen(new CompletableCreate(importerTask));
        ImportWorker importWorker = new ImportWorker(contentImporter, 2);
        chain = chain.andThen(new CompletableCreate(importWorker));
        ImportFinisher importFinisher = new ImportFinisher(contentImporter, 2);
        chain = chain.andThen(new CompletableCreate(importFinisher));
        t9.e lastStep = new t9.e(contentImporter, 1);
        CompletableAndThenCompletable completable = (CompletableAndThenCompletable) chain.andThen(new CompletableCreate(lastStep));
        MultiCallback statusCallback = new MultiCallback(contentImporter.statusSubject, 12);
        // The status callback holds the importer's status subject, the same stream the activity
        // observes above.
        CompletableDoOnLifecycle reporting = new CompletableDoOnLifecycle(completable, Functions.emptyConsumer(), statusCallback, Functions.EMPTY_ACTION);
        app.core.CallbackDispatcher finallyAction = new app.core.CallbackDispatcher(contentImporter, 12);
        // The importer's finally action runs on completion, error or disposal; subscribeOn moves
        // subscription of the whole chain to the IO scheduler.
        Completable importing = androidx.appcompat.widget.h0_2.a(new CompletableDoFinally(reporting, finallyAction).subscribeOn(io));
        DismissDialogTask dismissDialogTask = new DismissDialogTask(settingsActivity);
        // The dialog task runs whichever way the import ends, including disposal at ON_DESTROY.
        CompletableDoFinally dismissing = new CompletableDoFinally(importing, dismissDialogTask);
        AutoDisposeConverter<Object> importConverter = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(settingsActivity, event));
        ActionConsumer errorHandler = new ActionConsumer(settingsActivity, 4);
        TaskDispatcher completeAction = new TaskDispatcher(settingsActivity, 6);
        CompletableSubscribeProxy scoped = dismissing.as(importConverter);
        // Errors go to the activity action consumer and completion to the task dispatcher.
        CallbackCompletableObserver importObserver = new CallbackCompletableObserver(errorHandler, completeAction);
        scoped.subscribe(importObserver);
        settingsActivity.importObserver = importObserver;
    }
}
