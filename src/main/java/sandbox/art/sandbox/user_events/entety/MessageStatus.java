package sandbox.art.sandbox.user_events.entety;

/**
 * A queued user event is ADDED until it was sent, then PROCESSED.
 */
public enum MessageStatus {
    ADDED(0),
    PROCESSED(1);

    private final int val;

    MessageStatus(int val) {
        this.val = val;
    }

    /** The value stored in the message table. */
    public int getVal() {
        return val;
    }
}
