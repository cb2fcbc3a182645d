/*
 * Adapts a Retrofit suggestions request to the app's ResultCallback. The forwarder passes the
 * outcome to a single onResult call, with either an error or the body. The holder gives callers
 * one shared place to keep the call in flight.
 */
package sandbox.art.sandbox.repositories;

import app.boards.ResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sandbox.art.sandbox.api.models.SuggestedModel;

/**
 * Search-term suggestions: the request in flight is kept in the holder.
 */
public class SuggestionsRepository {
    public final Holder suggestionsHolder = new Holder();

    public static class Holder {
        public Call<SuggestedModel> pendingCall;
    }

    /** Hands the suggestions, or the failure, to the callback. */
    public static class ResultForwarder implements Callback<SuggestedModel> {
        private final ResultCallback callback;

        public ResultForwarder(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<SuggestedModel> call, Response<SuggestedModel> response) {
            // A reply without a success status counts as a failure, with its status code in the
            // message and no body, so a 404 arrives as "HTTP 404".
            if (!response.isSuccessful()) {
                callback.onResult(new RuntimeException("HTTP " + response.code()), null);
                return;
            }
            callback.onResult(null, response.body());
        }

        @Override
        public void onFailure(Call<SuggestedModel> call, Throwable t) {
            callback.onResult(t, null);
        }
    }
}
