package sandbox.art.sandbox.user_events.entety;

/**
 * Where the user came to a board from, as user events report it.
 */
public enum ChannelType {
    FEED,
    SEARCH,
    HINT,
    ALSO_LIKE_BOTTOM,
    ALSO_LIKE_RECORD;

    /** The value stored in the channel column of the user event content table. */
    public int getVal() {
        return ordinal();
    }
}
