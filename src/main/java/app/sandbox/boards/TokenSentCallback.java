/*
 * Logs the outcome of sending a push token through Timber at debug level. Failures log the
 * Throwable. Only an acknowledged body logs success; unacknowledged answers are silent.
 */
package app.sandbox.boards;

import retrofit2.Response;

import sandbox.art.sandbox.api.models.AcknowledgedModel;
import retrofit2.Call;
import timber.log.Timber;
import retrofit2.Callback;

public final class TokenSentCallback implements Callback<AcknowledgedModel> {
    @Override
    public void onFailure(final Call<AcknowledgedModel> callWrapper, final Throwable t) {
        Timber.d("Can not send token %s", new Object[]{t});
    }

    @Override
    public void onResponse(final Call<AcknowledgedModel> callWrapper, final Response<AcknowledgedModel> apiResponse) {
        if (apiResponse.body() != null && apiResponse.body().acknowledged) {
            Timber.d("Token was successfully sent", new Object[0]);
        }
    }
}
