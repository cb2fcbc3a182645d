package app.listener;

/**
 * Implementers are reset and switched on or off through these two calls.
 */
public interface ActionListener {

    void reset();

    void setActive(boolean active);

}
