package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.bootstrap.App;
import app.sandbox.client.SandboxClient;
import core.FallbackFunction;
import core.HandlerCleanup;
import app.boards.AccountApplier;
import app.boards.AccountRepository;
import app.dialog.UsernameDialog;
import dispatch.CallbackDispatcher;
import functions.SyncFunction;
import app.ui.RateManager;
import app.tasks.ResultHandler;

import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleResumeNext;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * Dialog click handler. kind selects the action and the payload type: 0 MainScreenActivity, 1
 * SettingsActivity, 2 UsernameDialog, and anything else RateManager.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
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
                // Skips the launch when the activity is finishing or an in-app screen is already
                // showing, so repeated taps open at most one.
                if (!mainScreenActivity.isFinishing() && !InAppActivity.Companion.isShowing()) {
                    Intent intent = new Intent(mainScreenActivity, InAppActivity.class);
                    intent.putExtra("target_recovery", true);
                    // Request code 704 identifies this launch when its result comes back.
                    mainScreenActivity.startActivityForResult(intent, 704);
                    mainScreenActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
                return;
            }
            case 1: {
                SettingsActivity settingsActivity = (SettingsActivity) this.payload;
                // The dialog is dismissed explicitly before the work starts, so only the popup
                // remains visible.
                dialogInterface.dismiss();
                PopupDone popupDone = new PopupDone(settingsActivity, true);
                settingsActivity.popupQueue.show(popupDone);
                Handler handler = new Handler();
                SandboxClient client = SandboxClient.from(App.getContext());
                client.prepare();
                SingleCreate accountSingle = settingsActivity.accountSingle;
                SyncFunction syncFunction = new SyncFunction(3);
                SingleFlatMap synced = new SingleFlatMap<>(accountSingle, syncFunction);
                FallbackFunction fallbackFunction = new FallbackFunction(3);
                // An error from the account load or sync step goes to the fallback function, whose
                // single continues the chain instead of the error.
                SingleResumeNext recovered = new SingleResumeNext<>(synced, fallbackFunction);
                ResultHandler resultHandler = new ResultHandler(3, settingsActivity, client);
                SingleFlatMap handled = new SingleFlatMap<>(recovered, resultHandler);
                SettingsUsernameRequester usernameRequester = new SettingsUsernameRequester(settingsActivity, 0);
                SingleFlatMap requested = new SingleFlatMap<>(handled, usernameRequester);
                ResultConsumer2 resultMapper = new ResultConsumer2(settingsActivity, 1);
                SingleObserveOn result = new ma.e<>(requested, resultMapper).j(ta.a_2.c).g(ba.a_2.a());
                WebpEncodeConsumer successConsumer = new WebpEncodeConsumer(0, handler, popupDone);
                ma.d_2 withSuccess = new ma.d_2<>(result, successConsumer);
                CallbackDispatcher errorConsumer = new CallbackDispatcher(handler, 6);
                ma.c_2 withError = new ma.c_2<>(withSuccess, errorConsumer);
                HandlerCleanup cleanup = new HandlerCleanup(handler, 3);
                SingleDoFinally singleDoFinally = new SingleDoFinally<>(withError, cleanup);
                // Disposed at ON_STOP. The doFinally cleanup still runs on disposal, but neither
                // result consumer does.
                t9.a_2 converter = v6.s0_2.e(AndroidLifecycleScopeProvider.from(settingsActivity, Lifecycle.Event.ON_STOP));
                ResultConsumer onSuccess = new ResultConsumer(1, settingsActivity, popupDone);
                SettingsSyncErrorConsumer onError = new SettingsSyncErrorConsumer(settingsActivity, client, popupDone);
                new t9.c_2<>(singleDoFinally, converter.a).a(new ConsumerSingleObserver<>(onSuccess, onError));
                return;
            }
            case 2: {
                UsernameDialog usernameDialog = (UsernameDialog) this.payload;
                // The entered text is stored on the account before the listener is notified and
                // before saving. Empty text is stored as it is.
                usernameDialog.account.setUsername(usernameDialog.usernameInput.getText().toString());
                usernameDialog.listener.onSubmit();
                AccountRepository accountRepository = usernameDialog.helper;
                Account account = usernameDialog.account;
                // The stored account is loaded again and passed, together with the edited account,
                // through the two steps below.
                SingleCreate accountLoad = SandboxClient.from(accountRepository.context).loadAccount();
                CallbackDispatcher accountUpdater = new CallbackDispatcher(account, 11);
                SingleFlatMap updated = new SingleFlatMap<>(accountLoad, accountUpdater);
                AccountApplier accountApplier = new AccountApplier(accountRepository, account);
                SingleObserveOn saved = new ma.e<>(updated, accountApplier).j(ta.a_2.c).g(ba.a_2.a());
                // Scoped to ON_DESTROY rather than ON_STOP, so the save continues while the screen
                // is in the background. The cast requires the activity to be a LifecycleOwner.
                t9.a_2 converter = v6.s0_2.e(AndroidLifecycleScopeProvider.from((LifecycleOwner) usernameDialog.activity,
                        Lifecycle.Event.ON_DESTROY));
                CallbackDispatcher onSuccess = new CallbackDispatcher(usernameDialog, 5);
                ErrorDispatchConsumer onError = new ErrorDispatchConsumer(usernameDialog, 1);
                new t9.c_2<>(saved, converter.a).a(new ConsumerSingleObserver<>(onSuccess, onError));
                return;
            }
            default: {
                RateManager rateManager = (RateManager) this.payload;
                // A missing key counts as 0, so the first ignore stores 1.
                int ignoredCount = rateManager.prefs.getInt("IGNORE_EVENTS_COUNT", 0);
                rateManager.prefs.edit().putInt("IGNORE_EVENTS_COUNT", ignoredCount + 1).apply();
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
