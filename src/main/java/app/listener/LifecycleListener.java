package app.listener;

/**
 * Implementers receive start and stop calls; nothing here enforces their order.
 */
public interface LifecycleListener {
    void start();

    void stop();
}
