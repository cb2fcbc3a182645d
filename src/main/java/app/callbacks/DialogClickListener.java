/*
 * Handles button clicks for two dialogs, selected by the kind given at construction. Kind 0
 * cancels the settings screen's running work and closes its dialog. Every other kind treats the
 * target as a RateManager that opens the store listing, records that the user rated, and then
 * starts a device request in the background.
 */
package app.callbacks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.schedulers.Schedulers;

import sandbox.art.sandbox.activities.SettingsActivity;

import app.boards3.ResultConsumer;
import app.bootstrap.App;
import app.core.ConsumerAdapter;
import app.sandbox.client.SandboxClient;
import app.ui.RateManager;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface di, int i) {
        switch (kind) {
            case 0: {
                SettingsActivity activity = (SettingsActivity) target;
                Disposable storageDisposable = activity.statusObserver;
                // Each subscription is disposed only if present and not yet disposed; the two
                // checks are independent, so either field may be null.
                if (storageDisposable != null && !storageDisposable.isDisposed()) {
                    activity.statusObserver.dispose();
                }
                Disposable cleanupDisposable = activity.exportObserver;
                if (cleanupDisposable != null && !cleanupDisposable.isDisposed()) {
                    activity.exportObserver.dispose();
                }
                // The activity's reference is cleared before the dialog is dismissed.
                activity.dialog = null;
                di.dismiss();
                return;
            }
            default: {
                RateManager manager = (RateManager) target;
                Activity activity = manager.activity;
                try {
                    // The market scheme needs an installed store app; with none, the same listing
                    // opens through the web URL. If that also finds no handler, the exception
                    // propagates and the rated flag is not saved.
                    activity.startActivity(RateManager.buildMarketIntent("market://details"));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(RateManager.buildMarketIntent("https://play.google.com/store/apps/details"));
                }
                // apply writes the flag asynchronously, and it is set whichever of the two intents
                // opened.
                manager.prefs.edit().putBoolean("ALREADY_RATED", true).apply();
                SingleCreate create = SandboxClient.getInstance(App.getContext()).createDeviceSingle();
                ConsumerAdapter mapper = new ConsumerAdapter(12);
                // The account fetch is flat-mapped and its result delivered on the main thread to
                // ResultConsumer kind 7. Errors go to ConsumerAdapter kind 7.
                Single single = new SingleFlatMap<>(create, mapper).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                ResultConsumer onSuccess = new ResultConsumer(7);
                ConsumerAdapter onError = new ConsumerAdapter(7);
                single.subscribe(new ConsumerSingleObserver(onSuccess, onError));
            }
        }
    }

    public DialogClickListener(Object target, int i) {
        kind = i;
        this.target = target;
    }
}
