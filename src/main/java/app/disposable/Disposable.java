package app.disposable;

/** A resource that can be disposed. */
public interface Disposable {
    /** Disposes the resource. */
    void dispose();

    /**
     * Returns true if this resource has been disposed.
     * @return true if the resource has been disposed
     */
    boolean isDisposed();
}
