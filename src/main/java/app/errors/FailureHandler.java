package app.errors;

/**
 * Told when a step failed; TaskDispatcher kind 7 tells it.
 */
public interface FailureHandler {
    void onFailure();
}
