/*
 * Handles dialog button clicks for three kinds, casting the payload per kind. Kind 0 shows a
 * progress popup and runs an account chain on the settings screen built from the same steps as
 * kind 1 of DialogActionListener, but with no error fallback and without dismissing the dialog.
 * Kind 1 runs a callable and logs any exception it throws. Any other kind records data consent on
 * the board list, may finish a pending first start and starts analytics.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.bootstrap.App;
import app.boards3.BoardListFragment2;
import app.sandbox.client.SandboxClient;
import app.core.ActionAdapter;
import app.core.CallbackDispatcher;
import app.tasks.ResultHandler;
import app.tasks.CallbackAdapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Any value other than 0 and 1 takes the consent branch, so the payload must then be a
     * BoardListFragment2.
     */
    public final int kind;
    public final Object payload;

    public MultiActionClickListener(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Callable callable;
        switch (this.kind) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) this.payload;
                PopupDone popupDone = new PopupDone(settingsActivity, true);
                popupDone.show();
                // Bound to the main thread that runs onClick; the success, error and finally hooks
                // below share it.
                Handler handler = new Handler();
                SandboxClient client = SandboxClient.getInstance(App.getContext());
                // Nothing in the chain runs until the subscribe call at the end of this case.
                SingleCreate accountSingle = settingsActivity.deviceSingle;
                ActionAdapter accountMapper = new ActionAdapter(4);
                // No resume step follows this account step, so an error here ends the chain at
                // onError.
                SingleFlatMap loaded = new SingleFlatMap<>(accountSingle, accountMapper);
                ResultHandler singleMapper = new ResultHandler(3, settingsActivity, client);
                SingleFlatMap mapped = new SingleFlatMap<>(loaded, singleMapper);
                SettingsStepFunction syncStep = new SettingsStepFunction(settingsActivity, 0);
                SingleFlatMap synced = new SingleFlatMap<>(mapped, syncStep);
                ResultConsumer2 resultMapper = new ResultConsumer2(settingsActivity, 1);
                // Steps before this run on the IO scheduler; hooks added after observeOn run on
                // the main thread.
                Single result = new SingleDoOnSuccess<>(synced, resultMapper).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                WebpEncodeConsumer successConsumer = new WebpEncodeConsumer(0, handler, popupDone);
                // Runs on the main thread with the success value, before onSuccess receives it.
                SingleDoOnSuccess withSuccess = new SingleDoOnSuccess<>(result, successConsumer);
                HandlerCallbacks errorConsumer = new HandlerCallbacks(handler);
                // Sees only errors, on the main thread when they come from upstream.
                SingleDoOnError withError = new SingleDoOnError<>(withSuccess, errorConsumer);
                CallbackDispatcher finallyAction = new CallbackDispatcher(handler, 5);
                // The finally action runs on success, error or disposal, including the ON_STOP
                // disposal set up next.
                SingleDoFinally singleDoFinally = new SingleDoFinally<>(withError, finallyAction);
                AutoDisposeConverter converter = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(settingsActivity, Lifecycle.Event.ON_STOP));
                CallbackAdapter onSuccess = new CallbackAdapter(0, settingsActivity, popupDone);
                // Subscribing starts the whole chain; both result consumers receive the popup
                // shown above.
                SettingsErrorConsumer onError = new SettingsErrorConsumer(settingsActivity, client, popupDone);
                ((SingleSubscribeProxy) singleDoFinally.as(converter)).subscribe(new ConsumerSingleObserver<>(onSuccess, onError));
                return;
            case 1:
                callable = (Callable) this.payload;
                // The callable's return value is discarded; only its side effects count.
                try {
                    // Any exception thrown by the callable is caught and logged.
                    callable.call();
                    return;
                } catch (Exception e) {
                    app.logging.Logger2.log(e);
                    return;
                }
            default:
                BoardListFragment2 fragment = (BoardListFragment2) this.payload;
                // apply() writes asynchronously, and the accepted consent is stored right after.
                fragment.preferences.preferences.edit().putBoolean("gdpr_alert_enabled", false).apply();
                fragment.preferences.setGdprAnalyticsEnabled(true);
                // The first-start board that waited on this dialog opens now, unless there is none.
                if (fragment.hintsRequested) {
                    String boardId = fragment.getFirstStartBoardId();
                    if (boardId != null) {
                        fragment.finishFirstStart(boardId);
                    }
                }
                // Initialisation comes before tracking starts, and both run only after consent is
                // stored.
                App.init(fragment.getActivity().getApplication());
                App.startAppsFlyerTracking();
                // The dialog is dismissed last, after consent and analytics setup.
                dialogInterface.dismiss();
                return;
        }
    }
}
