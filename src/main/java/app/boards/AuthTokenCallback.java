package app.boards;

import sandbox.art.sandbox.api.models.AuthTokenModel;

/**
 * Passes the response body to the single on success, and the throwable on failure; a null body is
 * passed on unchanged.
 */
public final class AuthTokenCallback implements fc.d_2<AuthTokenModel> {

    public final aa.r_2 callback;

    public AuthTokenCallback(aa.r_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void a(fc.b_2<AuthTokenModel> caller, fc.z_2<AuthTokenModel> response) {
        AuthTokenModel authToken = response.b;
        callback.onSuccess(authToken);
    }

    @Override
    public final void b(fc.b_2<AuthTokenModel> caller, Throwable t) {
        callback.a(t);
    }
}
