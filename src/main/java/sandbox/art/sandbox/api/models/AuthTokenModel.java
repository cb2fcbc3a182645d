package sandbox.art.sandbox.api.models;

/**
 * A bearer token for the restricted API.
 */
public class AuthTokenModel {
    private String token;

    public String getToken() {
        return token;
    }
}
