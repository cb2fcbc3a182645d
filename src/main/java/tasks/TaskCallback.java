package tasks;

/** Hears how a background task ended. */
public interface TaskCallback {
    void onSuccess(Object result);

    void onError(int code, Exception error);

    void onComplete();
}
