/*
 * Handles the Retrofit response for a family member list. A body replaces the account's family,
 * the account is saved through the holder's repository, and true is reported. Without a body, the
 * error body is parsed into an ErrorModel and its description is reported as a Throwable with
 * false. If no description is available, false is reported with no error. Transport failures
 * forward their Throwable with false.
 */
package app.sandbox.boards;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import sandbox.art.sandbox.api.models.ErrorModel;
import sandbox.art.sandbox.repositories.entities.Account;
import retrofit2.Call;
import retrofit2.Callback;

public final class FamilyCallback implements Callback<ArrayList<Account.FamilyMember>> {
    public final ContextHolder holder;
    public final Account account;
    public final ContextHolder.ResultCallback callback;

    public FamilyCallback(final ContextHolder holder, final Account account, final ContextHolder.ResultCallback callback) {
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
            this.callback.onResult(null, Boolean.valueOf(true));
        }
        else {
            final ResponseBody errorBody = apiResponse.errorBody();
            if (errorBody != null) {
                try {
                    // errorBody.string() reads the whole stream and can throw IOException. A null
                    // parse result falls through to the plain false result below.
                    final ErrorModel modelFromJSON = ErrorModel.ModelFromJSON(errorBody.string());
                    if (modelFromJSON != null) {
                        final ContextHolder.ResultCallback callback = this.callback;
                        final Throwable t = new Throwable(modelFromJSON.getDescription());
                        callback.onResult(t, Boolean.FALSE);
                        return;
                    }
                }
                catch (IOException ex) {
                    // A read failure is printed and reported as false with a null Throwable, the
                    // same as an absent or unparsable error body.
                    ex.printStackTrace();
                    this.callback.onResult(null, Boolean.FALSE);
                    return;
                }
            }
            this.callback.onResult(null, Boolean.FALSE);
        }
    }
}
