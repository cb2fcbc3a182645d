package app.callbacks;

import android.content.DialogInterface;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.core.ActionAdapter;
import core.MultiCallback;
import app.dispatch.CallbackDispatcher;
import game.ImporterTask;
import mappers.CompletableMapper;
import steps.ImportStepAction;
import tasks.TaskDispatcher;
import tasks.TaskMapper;
import workers.ImportFinisher;
import workers.ImportWorker;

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

/**
 * Starts a device content import when the dialog button is pressed. It shows progress and ties
 * both the status and import subscriptions to the activity's ON_DESTROY.
 */
public final class ImportClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final String sourcePath;

    public ImportClickListener(SettingsActivity settingsActivity, String str) {
        this.activity = settingsActivity;
        this.sourcePath = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity settingsActivity = this.activity;
        // Each click creates a new importer and replaces the activity's field. All later reads in
        // this method see this instance.
        settingsActivity.contentImporter = new ContentImporter();
        settingsActivity.showImportProgress(new DialogActionListener2(settingsActivity, 0));
        // Forward importer status updates to the activity until it is destroyed.
        ObservableObserveOn statusUpdates = settingsActivity.contentImporter.statusSubject.j(ba.a_2.a());
        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        t9.a_2 statusConverter = v6.s0_2.e(AndroidLifecycleScopeProvider.from(settingsActivity, event));
        CallbackDispatcher nextCallback = new CallbackDispatcher(settingsActivity, 2);
        ActionAdapter errorCallback = new ActionAdapter(2);
        aa.m_2 statusSource = new com.uber.autodispose.c_2<>(statusUpdates, statusConverter.a);
        LambdaObserver statusObserver = new LambdaObserver<>(nextCallback, errorCallback);
        statusSource.c(statusObserver);
        // The observer is kept on the activity. Separately, the lifecycle scope disposes it at
        // ON_DESTROY.
        settingsActivity.importStatusObserver = statusObserver;
        ContentImporter contentImporter = settingsActivity.contentImporter;
        // Set before the import chain is subscribed further down, so no step can start before the
        // path is in place.
        contentImporter.sourcePath = this.sourcePath;
        // Run the import steps one after another.
        ImportStepAction firstAction = new ImportStepAction(contentImporter, 0);
        aa.a_2 firstStep = new ia.d_2(firstAction);
        aa.p io = ta.a_2.c;
        aa.a_2 chain = firstStep.h(io);
        SingleCreate prepare = contentImporter.prepareSingle;
        TaskMapper taskMapper = new TaskMapper(contentImporter, 10);
        // prepareSingle is flat-mapped through the task mapper and subscribed on the same
        // scheduler as the first step.
        SingleSubscribeOn prepared = new SingleFlatMap<>(prepare, taskMapper).j(io);
        CompletableMapper completableMapper = new CompletableMapper(contentImporter, 19);
        // Each c call appends a step that starts only after the previous one completes. An error
        // skips every remaining step.
        chain = chain.c(new SingleFlatMapCompletable<>(prepared, completableMapper));
        ImportStepAction secondAction = new ImportStepAction(contentImporter, 1);
        chain = chain.c(new ia.d_2(secondAction).h(io));
        ImporterTask importerTask = new ImporterTask(contentImporter, 1);
        chain = chain.c(new ia.a_2(importerTask));
        ImportWorker importWorker = new ImportWorker(contentImporter, 2);
        chain = chain.c(new ia.a_2(importWorker));
        ImportFinisher importFinisher = new ImportFinisher(contentImporter, 2);
        chain = chain.c(new ia.a_2(importFinisher));
        t9.e lastStep = new t9.e(contentImporter, 1);
        CompletableAndThenCompletable completable = chain.c(new ia.a_2(lastStep));
        MultiCallback statusCallback = new MultiCallback(contentImporter.statusSubject, 12);
        ia.h_2 reporting = new ia.h_2(completable, fa.a_2.d, statusCallback, fa.a_2.c);
        app.core.CallbackDispatcher finallyAction = new app.core.CallbackDispatcher(contentImporter, 12);
        // The importer's finally action runs once the chain ends, whether it succeeded, failed or
        // was disposed.
        aa.a_2 importing = androidx.appcompat.widget.h0_2.a(new CompletableDoFinally(reporting, finallyAction).h(io));
        DismissDialogTask dismissDialogTask = new DismissDialogTask(settingsActivity);
        // Dismissal wraps the whole import, so the progress dialog closes on success, error or
        // disposal alike.
        CompletableDoFinally dismissing = new CompletableDoFinally(importing, dismissDialogTask);
        t9.a_2 importConverter = v6.s0_2.e(AndroidLifecycleScopeProvider.from(settingsActivity, event));
        TaskDispatcher errorHandler = new TaskDispatcher(settingsActivity, 6);
        ActionConsumer completeAction = new ActionConsumer(settingsActivity, 4);
        aa.a_2 scoped = new t9.b_2(dismissing, importConverter.a);
        CallbackCompletableObserver importObserver = new CallbackCompletableObserver(errorHandler, completeAction);
        scoped.a(importObserver);
        // Stored like the status observer. Disposal at ON_DESTROY also triggers both doFinally
        // actions above.
        settingsActivity.importObserver = importObserver;
    }
}
