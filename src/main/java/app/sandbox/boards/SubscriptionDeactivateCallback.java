/*
 * Handles the server's answer to a subscription deactivation. A successful response with a body
 * marks the account's subscription inactive and saves it through the holder's repository.
 * Transport failures forward their Throwable with false.
 */
package app.sandbox.boards;

import retrofit2.Response;

import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.repositories.entities.Account;
import retrofit2.Call;
import retrofit2.Callback;

public final class SubscriptionDeactivateCallback implements Callback<AcknowledgedModel> {
    public final ContextHolder holder;
    public final Account account;
    public final ContextHolder.ResultCallback callback;

    public SubscriptionDeactivateCallback(final ContextHolder holder, final Account account, final ContextHolder.ResultCallback callback) {
        this.holder = holder;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onFailure(final Call<AcknowledgedModel> callWrapper, final Throwable t) {
        this.callback.onResult(t, Boolean.FALSE);
    }

    @Override
    public void onResponse(final Call<AcknowledgedModel> callWrapper, final Response<AcknowledgedModel> apiResponse) {
        // With a non-null body, the account is deactivated and saved only if isSuccessful() is true. The
        // callback receives that same isSuccessful() value.
        if (apiResponse.body() != null) {
            if (apiResponse.isSuccessful()) {
                this.account.setSubsDeactive();
                this.holder.service.saveAccount(this.account);
            }
            this.callback.onResult(null, apiResponse.isSuccessful());
        }
        else {
            // Retrofit leaves body() null for error statuses, so those end here with false and no
            // Throwable.
            this.callback.onResult(null, Boolean.FALSE);
        }
    }
}
