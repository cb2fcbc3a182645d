/*
 * Maps a Retrofit call for AcknowledgedModel onto PurchaseListener. Transport failures forward
 * their Throwable. Success needs a successful response whose body is present and acknowledged.
 */
package app.sandbox.boards;

import retrofit2.Response;

import sandbox.art.sandbox.api.models.AcknowledgedModel;
import retrofit2.Call;
import retrofit2.Callback;

public final class AcknowledgeCallback implements Callback<AcknowledgedModel> {
    public final PurchaseListener listener;

    public AcknowledgeCallback(final PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(final Call<AcknowledgedModel> callWrapper, final Throwable t) {
        this.listener.onError(t);
    }

    @Override
    public void onResponse(final Call<AcknowledgedModel> callWrapper, final Response<AcknowledgedModel> apiResponse) {
        if (apiResponse.isSuccessful() && apiResponse.body() != null && apiResponse.body().acknowledged) {
            this.listener.onSuccess();
        }
        else {
            // An error status, an empty body or acknowledged false all reach onError with null, so
            // listeners must accept a null Throwable.
            this.listener.onError(null);
        }
    }
}
