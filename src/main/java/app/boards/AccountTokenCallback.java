package app.boards;

import sandbox.art.sandbox.api.models.AuthTokenModel;
import sandbox.art.sandbox.repositories.AccountRepositoryException;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * Handles the GET /token response: creates a fresh account with the token, saves it, then
 * refreshes it from the server.
 */
public final class AccountTokenCallback implements fc.d_2<AuthTokenModel> {

    public final AccountRepository repository;
    public final ResultCallback callback;

    public AccountTokenCallback(AccountRepository repository, ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void a(fc.b_2<AuthTokenModel> caller, fc.z_2<AuthTokenModel> response) {
        AuthTokenModel authToken = response.b;
        if (authToken != null) {
            Account account = new Account();
            account.setBearer(authToken.getToken());
            // Saved before the refresh so the token is stored even if the refresh fails.
            repository.saveAccount(account);
            repository.refreshAccount(account, callback);
        } else {
            callback.onResult(
                new AccountRepositoryException("Body of GET /token is empty!"),
                null
            );
        }
    }

    @Override
    public void b(fc.b_2<AuthTokenModel> caller, Throwable t) {
        callback.onResult(t, null);
    }
}
