/*
 * Serves the account repository in two roles. As a SingleOnSubscribe it asks the open API for an
 * auth token and lets AuthTokenCallback complete the emitter. As a ResultCallback it marks the
 * received account's subscription active and saves it.
 */
package app.callbacks;

import app.boards.AccountRepository;
import app.boards.AuthTokenCallback;
import app.boards.ResultCallback;
import app.sandbox.client.SandboxClient;

import sandbox.art.sandbox.repositories.entities.Account;

public final class SubscriptionCallback implements ResultCallback, io.reactivex.SingleOnSubscribe {
    public final AccountRepository service;

    @Override
    public final void onResult(Throwable th, Object obj) {
        AccountRepository accountRepository = this.service;
        Account account = (Account) obj;
        account.setSubsribtionActive();
        accountRepository.saveAccount(account);
    }

    public SubscriptionCallback(AccountRepository accountRepository) {
        this.service = accountRepository;
    }

    @Override
    public final void subscribe(io.reactivex.SingleEmitter emitter) {
        // The request is enqueued asynchronously, so the Single emits only when AuthTokenCallback
        // fires.
        SandboxClient.getInstance(this.service.context).getOpenApi().requestAuthToken().enqueue(new AuthTokenCallback(emitter));
    }
}
