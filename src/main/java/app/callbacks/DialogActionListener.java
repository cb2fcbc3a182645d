/*
 * Sends one dialog button click to one of four actions chosen by kind, and each branch casts the
 * payload to the type it needs. Kind 0 opens the purchase screen in recovery mode from the main
 * screen. Kind 1 runs an account deletion and reload chain on the settings screen behind a
 * progress popup. Kind 2 saves a username typed into a dialog and pushes the edited account
 * through the restricted API. Any other kind counts an ignored rating prompt. The reactive chains
 * run on the IO scheduler, deliver on the main thread and are disposed with the owning screen's
 * lifecycle.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.bootstrap.App;
import app.sandbox.client.SandboxClient;
import app.core.ActionAdapter;
import app.core.FunctionDispatcher;
import app.boards.AccountApplier;
import app.boards.AccountRepository;
import app.dialog.UsernameDialog;
import app.dispatch.CallbackDispatcher;
import app.ui.RateManager;
import app.tasks.ResultHandler;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.schedulers.Schedulers;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.repositories.entities.Account;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; the payload must be of the type that branch casts to, or a
     * ClassCastException follows.
     */
    public final int kind;
    public final Object payload;

    public DialogActionListener(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                MainScreenActivity mainScreenActivity = (MainScreenActivity) this.payload;
                // Skipped while the main screen is finishing or a purchase screen is already
                // visible, so a second tap cannot stack another one.
                if (!mainScreenActivity.isFinishing() && !InAppActivity.Companion.isShowing()) {
                    Intent intent = new Intent(mainScreenActivity, InAppActivity.class);
                    intent.putExtra("target_recovery", true);
                    // Request code 704 identifies this result when it comes back to the main
                    // screen.
                    mainScreenActivity.startActivityForResult(intent, 704);
                    mainScreenActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
                return;
            }
            case 1: {
                SettingsActivity settingsActivity = (SettingsActivity) this.payload;
                // The confirming dialog closes first and the progress popup takes its place before
                // any work starts.
                dialogInterface.dismiss();
                PopupDone popupDone = new PopupDone(settingsActivity, true);
                popupDone.show();
                // Created on the main thread that runs onClick, so messages posted to it run
                // there; the subscribe, event and finally hooks below share this one handler.
                Handler handler = new Handler();
                SandboxClient client = SandboxClient.getInstance(App.getContext());
                SingleCreate accountSingle = settingsActivity.deviceSingle;
                // ActionAdapter kind 4 deletes the account.
                ActionAdapter deleteAccount = new ActionAdapter(4);
                SingleFlatMap synced = new SingleFlatMap<>(accountSingle, deleteAccount);
                // FunctionDispatcher kind 3 turns any error into an acknowledgement.
                FunctionDispatcher fallbackFunction = new FunctionDispatcher(3);
                // The fallback sits right after the deletion step only, so errors from the later
                // steps are not absorbed and still reach onError.
                SingleResumeNext recovered = new SingleResumeNext<>(synced, fallbackFunction);
                ResultHandler resultHandler = new ResultHandler(3, settingsActivity, client);
                SingleFlatMap handled = new SingleFlatMap<>(recovered, resultHandler);
                // SettingsStepFunction kind 0 loads the new account once more.
                SettingsStepFunction accountLoader = new SettingsStepFunction(settingsActivity, 0);
                SingleFlatMap requested = new SingleFlatMap<>(handled, accountLoader);
                ResultConsumer2 resultMapper = new ResultConsumer2(settingsActivity, 1);
                // Everything upstream runs on the IO scheduler; the hooks attached after
                // observeOn, and onSuccess and onError, run on the main thread.
                Single result = requested.doOnSuccess(resultMapper).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                WebpEncodeConsumer subscribeConsumer = new WebpEncodeConsumer(0, handler, popupDone);
                // Either outcome removes the pending popup update from the handler.
                CallbackDispatcher eventConsumer = new CallbackDispatcher(handler, 6);
                app.core.CallbackDispatcher cleanup = new app.core.CallbackDispatcher(handler, 5);
                // doOnSubscribe fires when the subscription starts and doOnEvent on success or
                // error, while doFinally also runs on disposal, so the cleanup runs even when
                // ON_STOP cancels the chain.
                Single<Object> finished = result.doOnSubscribe(subscribeConsumer).doOnEvent(eventConsumer).doFinally(cleanup);
                ResultConsumer onSuccess = new ResultConsumer(1, settingsActivity, popupDone);
                SettingsSyncErrorConsumer onError = new SettingsSyncErrorConsumer(settingsActivity, client, popupDone);
                // Stopping the settings screen disposes the subscription, so the result consumers
                // are not called after ON_STOP.
                finished.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from(settingsActivity, Lifecycle.Event.ON_STOP)))
                        .subscribe(onSuccess, onError);
                return;
            }
            case 2: {
                UsernameDialog usernameDialog = (UsernameDialog) this.payload;
                // The typed name is written into the dialog's account before the listener is
                // notified and before the chain is built, so both see the new value.
                usernameDialog.account.setUsername(usernameDialog.usernameInput.getText().toString());
                usernameDialog.listener.onSubmit();
                AccountRepository accountRepository = usernameDialog.helper;
                Account account = usernameDialog.account;
                // The restricted API is taken again and passed, together with the edited account,
                // through the two steps below.
                SingleCreate accountLoad = SandboxClient.getInstance(accountRepository.context).createDeviceSingle();
                CallbackDispatcher accountUpdater = new CallbackDispatcher(account, 11);
                SingleFlatMap updated = new SingleFlatMap<>(accountLoad, accountUpdater);
                AccountApplier accountApplier = new AccountApplier(accountRepository, account);
                // The applier runs on the success value before the switch to the main thread, so
                // its repository work happens on the IO scheduler.
                Single<Object> saved = updated.doOnSuccess(accountApplier).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                CallbackDispatcher onSuccess = new CallbackDispatcher(usernameDialog, 5);
                ErrorDispatchConsumer onError = new ErrorDispatchConsumer(usernameDialog, 1);
                // Scoped to ON_DESTROY of the dialog's activity, which must be a LifecycleOwner
                // for this cast to hold.
                saved.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) usernameDialog.activity,
                        Lifecycle.Event.ON_DESTROY))).subscribe(onSuccess, onError);
                return;
            }
            default: {
                RateManager rateManager = (RateManager) this.payload;
                // A missing key reads as 0, so the first ignored prompt stores 1; a stored 2
                // becomes 3.
                int ignoredCount = rateManager.prefs.getInt("IGNORE_EVENTS_COUNT", 0);
                // apply() writes asynchronously; the dialog is dismissed without waiting for the
                // write.
                rateManager.prefs.edit().putInt("IGNORE_EVENTS_COUNT", ignoredCount + 1).apply();
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
