/*
 * Dialog button listener that turns off analytics consent on the settings screen. It stores the
 * flag, disables push and stops tracking, then sends the change through the activity's device
 * request. The request runs on the io scheduler and delivers results on the main thread, and it is
 * disposed when the activity is destroyed. On failure, the switch at the stored position is turned
 * back on and an error is shown.
 */
package app.callbacks;

import android.content.DialogInterface;

import androidx.lifecycle.Lifecycle;

import app.bootstrap.App;
import app.core.ActionAdapter;
import app.boards3.ResultConsumer;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.schedulers.Schedulers;

import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsDisableListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int position;

    public SettingsDisableListener(SettingsActivity settingsActivity, int i) {
        this.activity = settingsActivity;
        this.position = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity settingsActivity = this.activity;
        int position = this.position;
        // The stored flag, push and tracking change before the request is sent, and they stay
        // changed if the request fails; only the switch is reset.
        settingsActivity.settings.setGdprAnalyticsEnabled(false);
        App.init(settingsActivity.getApplication()).disablePush();
        App.stopAppsFlyerTracking();
        SingleCreate create = settingsActivity.deviceSingle;
        ActionAdapter mapper = new ActionAdapter(3);
        // The device Single is flat-mapped into a second Single chosen by mapper kind 3, so the
        // second step starts only after the first succeeds.
        Single<Object> observed = new SingleFlatMap<>(create, mapper).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // Kind 7 takes the acknowledgement and does nothing with it.
        ResultConsumer onSuccess = new ResultConsumer(7);
        // On failure the switch at this position is turned back on
        SettingsErrorConsumer2 onError = new SettingsErrorConsumer2(settingsActivity, position);
        // Binding to ON_DESTROY disposes the request when the activity is destroyed, so neither
        // consumer runs afterwards.
        observed.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from(settingsActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(onSuccess, onError);
    }
}
