package core;

/**
 * An action kept until it is performed; MultiCallback kind 8 performs it.
 */
public interface PendingAction {
    void perform();
}
