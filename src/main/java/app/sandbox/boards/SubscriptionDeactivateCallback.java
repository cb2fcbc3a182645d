package app.sandbox.boards;

import fc.z_2;

import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.repositories.entities.Account;

public final class SubscriptionDeactivateCallback implements fc.d_2<AcknowledgedModel> {
    public final ContextHolder holder;
    public final Account account;
    public final ContextHolder.ResultCallback callback;

    public SubscriptionDeactivateCallback(final ContextHolder holder, final Account account, final ContextHolder.ResultCallback callback) {
        this.holder = holder;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void b(final fc.b_2<AcknowledgedModel> callWrapper, final Throwable t) {
        this.callback.onResult(t, Boolean.FALSE);
    }

    @Override
    public void a(final fc.b_2<AcknowledgedModel> callWrapper, final z_2<AcknowledgedModel> apiResponse) {
        // With a non-null body, the account is deactivated and saved only if b() is true. The
        // callback receives that same b() value.
        if (apiResponse.b != null) {
            if (apiResponse.b()) {
                this.account.setSubsDeactive();
                this.holder.service.saveAccount(this.account);
            }
            this.callback.onResult(null, apiResponse.b());
        }
        else {
            // With no body, the result is false with no throwable, and the account is left
            // unchanged.
            this.callback.onResult(null, Boolean.FALSE);
        }
    }
}
