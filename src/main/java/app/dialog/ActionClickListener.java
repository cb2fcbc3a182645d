/*
 * Dialog click handler whose action is chosen by the kind code given at construction. Kind 0 runs
 * a Callable, 1 closes a SingleChoiceDialog and reports the tapped index, and 2 closes a login
 * dialog as cancelled. Any other code closes a game fragment's dialog. target must have the type
 * its kind expects, or the cast in onClick throws ClassCastException.
 */
package app.dialog;

import android.content.DialogInterface;

import java.util.concurrent.Callable;

import auth.LoginFragment;

import app.animation.fragments.BaseGameFragment;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                try {
                    ((Callable) this.target).call();
                    break;
                } catch (Exception e) {
                    app.logging.Logger2.log(e);
                    break;
                }
            case 1:
                SingleChoiceDialog singleChoiceDialog = (SingleChoiceDialog) this.target;
                     // dialog is assigned by show2 before the list can be tapped; i is the tapped
                     // row, which is also the index into the options list.
                     singleChoiceDialog.dialog.dismiss();
                SingleChoiceDialog.Listener listener = singleChoiceDialog.listener;
                if (listener != null) {
                    listener.onChoiceSelected(i);
                    break;
                }
                break;
            case 2:
                LoginFragment loginFragment = (LoginFragment) this.target;
                int initialState = LoginFragment.INITIAL_STATE;
                dialogInterface.dismiss();
                LoginFragment.LoginListener listener2 = loginFragment.listener;
                if (listener2 != null) {
                    listener2.onLoginCancelled();
                    break;
                }
                break;
            default:
                BaseGameFragment baseGameFragment = (BaseGameFragment) this.target;
                int stateNone = BaseGameFragment.STATE_NONE;
                dialogInterface.dismiss();
                baseGameFragment.notifyListenerClose();
                break;
        }
    }

    public ActionClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
