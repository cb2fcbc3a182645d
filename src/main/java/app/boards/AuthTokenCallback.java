/*
 * Adapts a Retrofit token call to an RxJava SingleEmitter. A non-2xx reply fails with an
 * IOException built from the status code and message, a 2xx reply emits its body, and a transport
 * failure passes its throwable through.
 */
package app.boards;

import sandbox.art.sandbox.api.models.AuthTokenModel;
import io.reactivex.SingleEmitter;
import java.io.IOException;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AuthTokenCallback implements Callback<AuthTokenModel> {

    public final SingleEmitter callback;

    public AuthTokenCallback(SingleEmitter callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<AuthTokenModel> caller, Response<AuthTokenModel> response) {
        if (!response.isSuccessful()) {
            callback.onError(new IOException("HTTP " + response.code() + " " + response.message()));
            return;
        }
        AuthTokenModel authToken = response.body();
        // A 2xx reply with an empty body passes null here.
        callback.onSuccess(authToken);
    }

    @Override
    public final void onFailure(Call<AuthTokenModel> caller, Throwable t) {
        callback.onError(t);
    }
}
