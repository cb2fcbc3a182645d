package app.sandbox.boards;

import fc.z_2;

import sandbox.art.sandbox.api.models.AcknowledgedModel;

public final class AcknowledgeCallback implements fc.d_2<AcknowledgedModel> {
    public final PurchaseListener listener;

    public AcknowledgeCallback(final PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void b(final fc.b_2<AcknowledgedModel> callWrapper, final Throwable t) {
        // The throwable is passed to onError unchanged.
        this.listener.onError(t);
    }

    @Override
    public void a(final fc.b_2<AcknowledgedModel> callWrapper, final z_2<AcknowledgedModel> apiResponse) {
        // Success needs all three checks, including an acknowledged body. Anything else reports an
        // error with a null throwable.
        if (apiResponse.b() && apiResponse.b != null && apiResponse.b.acknowledged) {
            this.listener.onSuccess();
        }
        else {
            this.listener.onError(null);
        }
    }
}
