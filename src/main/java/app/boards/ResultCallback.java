/*
 * Callback that receives an error or a result; implementations cast the Object result themselves.
 */
package app.boards;

public interface ResultCallback<R> {
    void onResult(Throwable error, Object result);
}
