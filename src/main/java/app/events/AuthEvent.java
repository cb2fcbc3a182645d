package app.events;

/**
 * Event-bus event for the HTTP status of an API response: 401 with the request URL, 200 without.
 */
public final class AuthEvent {
    public final int statusCode;
    public final String url;

    public AuthEvent(int statusCode, String url) {
        this.statusCode = statusCode;
        this.url = url;
    }
}
