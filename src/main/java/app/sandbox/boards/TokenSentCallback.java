package app.sandbox.boards;

import fc.z_2;

import sandbox.art.sandbox.api.models.AcknowledgedModel;

/**
 * Only logs. A reply without an acknowledged body logs nothing.
 */
public final class TokenSentCallback implements fc.d_2<AcknowledgedModel> {
    @Override
    public void b(final fc.b_2<AcknowledgedModel> callWrapper, final Throwable t) {
        ef.a_2.a.a("Can not send token %s", new Object[]{t});
    }

    @Override
    public void a(final fc.b_2<AcknowledgedModel> callWrapper, final z_2<AcknowledgedModel> apiResponse) {
        if (apiResponse.b != null && apiResponse.b.acknowledged) {
            ef.a_2.a.a("Token was successfully sent", new Object[0]);
        }
    }
}
