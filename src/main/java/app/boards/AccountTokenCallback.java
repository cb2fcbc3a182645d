/*
 * Handles the open API's reply to a token request when no account is stored yet. A token body
 * becomes a new Account with that bearer, which is saved and then refreshed from the restricted
 * API, and that refresh answers the caller's ResultCallback. An empty body or a network failure
 * answers the callback with an error and no account.
 */
package app.boards;

import sandbox.art.sandbox.api.models.AuthTokenModel;
import sandbox.art.sandbox.repositories.AccountRepositoryException;
import sandbox.art.sandbox.repositories.entities.Account;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AccountTokenCallback implements Callback<AuthTokenModel> {

    public final AccountRepository repository;
    public final ResultCallback callback;

    public AccountTokenCallback(AccountRepository repository, ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<AuthTokenModel> caller, Response<AuthTokenModel> response) {
        AuthTokenModel authToken = response.body();
        if (authToken != null) {
            Account account = new Account();
            account.setBearer(authToken.getToken());
            // Saving before the refresh keeps the token even if the refresh fails.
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
    public void onFailure(Call<AuthTokenModel> caller, Throwable t) {
        callback.onResult(t, null);
    }
}
