/*
 * Handles the Retrofit response for a family member list. With a body, the list becomes the
 * account's family, the account is saved through the holder's repository, and the callback gets
 * true. A transport failure forwards its Throwable with false.
 */
package app.sandbox.boards;

import retrofit2.Response;

import java.util.ArrayList;

import sandbox.art.sandbox.repositories.entities.Account;
import retrofit2.Call;
import retrofit2.Callback;

public final class FamilyUpdateCallback implements Callback<ArrayList<Account.FamilyMember>> {
    public final ContextHolder holder;
    public final Account account;
    public final ContextHolder.ResultCallback callback;

    public FamilyUpdateCallback(final ContextHolder holder, final Account account, final ContextHolder.ResultCallback callback) {
        this.holder = holder;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onFailure(final Call<ArrayList<Account.FamilyMember>> callWrapper, final Throwable t) {
        this.callback.onResult(t, Boolean.FALSE);
    }

    @Override
    public void onResponse(final Call<ArrayList<Account.FamilyMember>> callWrapper, final Response<ArrayList<Account.FamilyMember>> apiResponse) {
        final Object body = apiResponse.body();
        if (body != null) {
            this.account.setFamily((ArrayList) body);
            this.holder.service.saveAccount(this.account);
            this.callback.onResult(null, Boolean.TRUE);
        }
        else {
            // Unlike FamilyCallback, the error body is not read, so error responses report false
            // with a null Throwable.
            this.callback.onResult(null, Boolean.FALSE);
        }
    }
}
