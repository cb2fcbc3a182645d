package app.core;

/**
 * What DeferredAction kind 0 resets on a table observer: the pending-refresh flag and, per observed
 * table, whether it is observed, with the flag that asks for a new sync.
 */
public final class TableInvalidationTracker {
    public boolean refreshPending;
    public final ObservedTables observedTables;

    public TableInvalidationTracker(int tableCount) {
        this.observedTables = new ObservedTables(tableCount);
    }

    public static final class ObservedTables {
        public final boolean[] states;
        public boolean needsSync;

        public ObservedTables(int tableCount) {
            this.states = new boolean[tableCount];
        }
    }
}
