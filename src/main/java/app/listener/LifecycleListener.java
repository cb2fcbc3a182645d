package app.listener;

/**
 * Implementers receive start and stop calls; nothing here enforces their order.
 */
public interface LifecycleListener {
    void start();

    void stop();

    /**
     * The first load of the feed has ended with nothing to show.
     */
    void onInitialLoadingComplete();
}
