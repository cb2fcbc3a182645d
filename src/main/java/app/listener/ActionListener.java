package app.listener;

/**
 * Implementers are reset and switched on or off through these two calls.
 */
public interface ActionListener {

    void reset();

    void setActive(boolean active);

    /**
     * The first page of the feed is ready to be shown.
     */
    void onBoardsReady();

}
