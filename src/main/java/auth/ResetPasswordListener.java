/*
 * On a click it reads the email field, gets a device API Single from SandboxClient and flatMaps it
 * to the recovery request. The network work runs on the io scheduler, and the result arrives on
 * the main thread. AutoDispose ends the subscription at the fragment's ON_STOP, so neither result
 * listener runs on a stopped fragment.
 */
package auth;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.callbacks.ActionConsumer;
import app.callbacks.MultiActionListener;
import app.sandbox.client.SandboxClient;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;

/**
 * The reset button of the password reset dialog: asks the server to mail a reset link to the
 * entered address. MultiActionListener kind 5 tells of the sent mail, ActionConsumer kind 9 of a
 * failure.
 */
public final class ResetPasswordListener implements DialogInterface.OnClickListener {
    public final LoginFragment fragment;
    public final View dialogView;

    public ResetPasswordListener(LoginFragment fragment, View dialogView) {
        this.fragment = fragment;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String email = ((EditText) dialogView.findViewById(R.id.email)).getText().toString().trim();
        ((Single<SandboxRestrictedAPI>) SandboxClient.getInstance(fragment.getContext()).createDeviceSingle())
                .flatMap(api -> api.recoverPassword(email))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment, Lifecycle.Event.ON_STOP)))
                .subscribe(new MultiActionListener(fragment, 5), new ActionConsumer(fragment, 9));
    }
}
