/*
 * Runs when Firebase reports a refreshed instance-ID token. It reads the token, asks SandboxClient
 * for the restricted API asynchronously, and once that API arrives it registers the token with the
 * backend over Retrofit. Outcomes are only logged, and nothing is retried or stored.
 */
package sandbox.art.sandbox.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

import app.sandbox.client.SandboxClient;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.AcknowledgedModel;

public class SBFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        final String token = FirebaseInstanceId.getInstance().getToken();

        // Both log lines are fixed strings, so the token value itself never reaches the log.
        Timber.d("Refreshed token");
        Timber.d("token");

        SandboxClient.getInstance(this).requestRestrictedApi(
                (throwable, api) -> sendToken(token, api, throwable)
        );
    }

    private void sendToken(
            final String token,
            final SandboxRestrictedAPI api,
            final Throwable throwable
    ) {
        // If the API could not be obtained, the token is dropped silently without a log entry.
        if (throwable != null || api == null) {
            return;
        }

        // enqueue sends the request off the calling thread and reports back through one of the two
        // callbacks below.
        api.putToken(token, "ANDROID", "PROJECT_SANDBOX").enqueue(new Callback<AcknowledgedModel>() {
            @Override
            public final void onResponse(
                    final Call<AcknowledgedModel> call,
                    final Response<AcknowledgedModel> response
            ) {
                // Retrofit gives a null body for non-success HTTP codes, so this null check also
                // covers server errors.
                final AcknowledgedModel acknowledgedModel = response.body();

                if (acknowledgedModel == null || !acknowledgedModel.acknowledged) {
                    Timber.d("Can not send token");
                }

            }

            @Override
            public final void onFailure(
                    final Call<AcknowledgedModel> call,
                    final Throwable throwable
            ) {
                // Reached on network or conversion failures, when no response arrived.
                Timber.d("Can not send token " + throwable);
            }
        });

    }

}
