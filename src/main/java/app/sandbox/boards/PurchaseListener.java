/*
 * Receives the result of verifying a purchase; onError may get a null Throwable.
 */
package app.sandbox.boards;

public interface PurchaseListener
{
    void onError(Throwable p0);

    void onSuccess();
}
