/*
 * When a result arrives, marks the returned account's subscription as active and saves it through
 * AccountRepository. As a function, apply ignores its input and returns the repository's
 * auth-token fetch.
 */
package app.callbacks;

import app.boards.AccountRepository;
import app.boards.ResultCallback;
import app.functions.ActionTask;

import sandbox.art.sandbox.repositories.entities.Account;

public final class SubscriptionHandler implements ResultCallback,
        ActionTask {
    public final AccountRepository subscriptionManager;

    public SubscriptionHandler(final AccountRepository subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }

    @Override
    public final void onResult(Throwable error, Object result) {
        final Account account = (Account) result;
        account.setSubsribtionActive();
        subscriptionManager.saveAccount(account);
    }

    @Override
    public final Object apply(Object t) {
        return subscriptionManager.fetchAuthToken();
    }

}
