/*
 * Takes each AccountModel a stream emits, merges it into the one held Account and saves that
 * account, so the stored copy follows every emitted model.
 */
package app.boards;

import sandbox.art.sandbox.api.models.AccountModel;
import sandbox.art.sandbox.repositories.entities.Account;
import io.reactivex.functions.Consumer;

public final class AccountApplier implements Consumer {

    public final AccountRepository repository;
    public final Account account;

    public AccountApplier(AccountRepository repository, Account account) {
        this.repository = repository;
        this.account = account;
    }

    @Override
    public void accept(Object obj) {
        // apply model
        AccountRepository repository = this.repository;
        Account account = this.account;
        AccountModel model = (AccountModel) obj;
        // The merge must come before the save; in the other order the previous state would be
        // written.
        account.applyModel(model);
        repository.saveAccount(account);
    }
}
