/*
 * Once an API client is available without error, registers the messaging token with the server,
 * tagged ANDROID and PROJECT_SANDBOX. TokenSentCallback logs the result.
 */
package app.sandbox.boards;

import app.sandbox.client.Callback;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.services.SBFirebaseMessagingService;

public final class TokenUploadCallback implements Callback {
    public final SBFirebaseMessagingService service;
    public final String token;

    public TokenUploadCallback(final SBFirebaseMessagingService service, final String token) {
        this.service = service;
        this.token = token;
    }

    @Override
    public void onComplete(final Throwable t, final SandboxRestrictedAPI sandboxRestrictedAPI) {
        // An error or a null client skips the upload with nothing logged.
        if (t == null && sandboxRestrictedAPI != null) {
            sandboxRestrictedAPI.putToken(this.token, "ANDROID", "PROJECT_SANDBOX").enqueue(new TokenSentCallback());
        }
    }
}
