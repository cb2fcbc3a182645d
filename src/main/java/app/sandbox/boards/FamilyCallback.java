package app.sandbox.boards;

import fc.z_2;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import sandbox.art.sandbox.api.models.ErrorModel;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * Applies a family list from the response to the account, saves the account, and reports the
 * outcome through the callback.
 */
public final class FamilyCallback implements fc.d_2<ArrayList<Account.FamilyMember>> {
    public final ContextHolder holder;
    public final Account account;
    public final ContextHolder.ResultCallback callback;

    public FamilyCallback(final ContextHolder holder, final Account account, final ContextHolder.ResultCallback callback) {
        this.holder = holder;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void b(final fc.b_2<ArrayList<Account.FamilyMember>> callWrapper, final Throwable t) {
        // The throwable is forwarded unchanged, and the result is always false.
        this.callback.onResult(t, Boolean.FALSE);
    }

    @Override
    public void a(final fc.b_2<ArrayList<Account.FamilyMember>> callWrapper, final z_2<ArrayList<Account.FamilyMember>> apiResponse) {
        final Object body = apiResponse.b;
        // A non-null body replaces the account's family, and the account is saved before the
        // callback reports true.
        if (body != null) {
            this.account.setFamily((ArrayList) body);
            this.holder.service.saveAccount(this.account);
            this.callback.onResult(null, Boolean.valueOf(true));
        }
        else {
            final ResponseBody errorBody = apiResponse.c;
            if (errorBody != null) {
                try {
                    // The error body is parsed for a description. If parsing yields null, control
                    // falls through to the plain false result below.
                    final ErrorModel modelFromJSON = ErrorModel.ModelFromJSON(errorBody.string());
                    if (modelFromJSON != null) {
                        final ContextHolder.ResultCallback callback = this.callback;
                        final Throwable t = new Throwable(modelFromJSON.getDescription());
                        callback.onResult(t, Boolean.FALSE);
                        return;
                    }
                }
                catch (IOException ex) {
                    // A read failure reports false with no throwable, the same as a missing error
                    // body.
                    ex.printStackTrace();
                    this.callback.onResult(null, Boolean.FALSE);
                    return;
                }
            }
            this.callback.onResult(null, Boolean.FALSE);
        }
    }
}
