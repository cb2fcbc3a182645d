/*
 * Function step for the settings screen's account flow, chosen by kind. Kind 0 ignores its input
 * and returns a new Single driven by a TaskDispatcher over the account repository. Any other kind
 * expects an AuthTokenModel and returns the repository's loadAccount result for its token.
 */
package app.callbacks;

import io.reactivex.internal.operators.single.SingleCreate;

import app.boards.AccountRepository;
import app.tasks.TaskDispatcher;
import app.functions.ActionTask;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.api.models.AuthTokenModel;

public final class SettingsStepFunction implements ActionTask {
    public final int kind;
    public final SettingsActivity settingsActivity;

    public SettingsStepFunction(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.kind) {
            case 0:
                SettingsActivity settings = this.settingsActivity;
                AccountRepository accountRepository = settings.accountRepository;
                // Code 16 selects the dispatcher's action, and the Single runs it on subscription.
                TaskDispatcher dispatcher = new TaskDispatcher(accountRepository, 16);
                return new SingleCreate(dispatcher);
            default:
                SettingsActivity settings2 = this.settingsActivity;
                // Any non-AuthTokenModel input throws ClassCastException here.
                return settings2.accountRepository.loadAccount(((AuthTokenModel) value).getToken());
        }
    }
}
