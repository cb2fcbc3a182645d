/*
 * Helper for a settings activity. run() dismisses its dialog if one is shown. apply() ignores its
 * argument and wraps a TaskDispatcher of kind 16 on the account repository in an RxJava Single.
 * That Single does no work until it is subscribed.
 */
package app.callbacks;

import app.boards.AccountRepository;
import app.functions.ActionTask;
import app.functions.Consumer;
import app.tasks.TaskDispatcher;
import io.reactivex.internal.operators.single.SingleCreate;

import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsDialogCallback implements ActionTask, Consumer {

    public final SettingsActivity activity;

    public SettingsDialogCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The dialog may be null when none was shown.
        if ((this.activity.dialog) != null) {
            this.activity.dialog.dismiss();
        }
    }

    @Override
    public final Object apply(Object arg) {
        AccountRepository repository = this.activity.accountRepository;
        TaskDispatcher source = new TaskDispatcher(repository, 16);
        return new SingleCreate<>(source);
    }
}
