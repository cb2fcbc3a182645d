package app.sandbox.boards;

import app.adapters.FrameStripAdapter;
import app.boards.RecordStore;

/**
 * Pairs an adapter with a record store; both are fixed at construction.
 */
public final class DataHolder
{
    public final FrameStripAdapter dataSource;
    public final RecordStore dataStore;

    public DataHolder(final FrameStripAdapter dataSource, final RecordStore dataStore) {
        this.dataSource = dataSource;
        this.dataStore = dataStore;
    }
}
