/*
 * Callback that acts on two stored objects chosen by kind. Kind 0 starts a splash animation, and
 * kind 1 stores a new account in settings, refreshes its views, closes a popup and posts an
 * account event. Kind 2 stops recording and plays a button animation, and any other kind schedules
 * a profile dispatch. Only kind 1 uses the delivered argument.
 */
package app.callbacks;

import android.os.Handler;
import android.view.animation.Animation;

import app.bootstrap.TrackerHolder;
import app.core.DispatchRunnable;
import app.functions.PurchaseCallback;
import auth.ProfileFragmentBase;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.events.AccountEvent;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.views.LottieButton;

public final class ResultConsumer implements PurchaseCallback {

    public final int kind;
    public final Object first;
    public final Object second;

    public ResultConsumer(int kind, Object a, Object b) {
        this.kind = kind;
        this.first = a;
        this.second = b;
    }

    @Override
    public final void accept(Object arg) {
        switch (kind) {
            case 0: {
                ((ImageEditorActivity) (this.first)).splash.animatedView.startAnimation((Animation) (this.second));
                return;
            }
            case 1: {
                ((SettingsActivity) (this.first)).account = ((Account) (arg));
                ((SettingsActivity) (this.first)).updateAccountViews();
                ((PopupDone) (this.second)).dismiss();
                TrackerHolder.getInstance().post(new AccountEvent());
                return;
            }
            case 2: {
                ((RecordFragment) (this.first)).setRecording(false);
                ((RecordFragment) (this.first)).buttonAnimator.start((LottieButton) (this.second));
                return;
            }
            default: {
                ((Handler) (this.second)).postDelayed(new DispatchRunnable((ProfileFragmentBase) (this.first), 4), 300L);
                return;
            }
        }
    }
}
