/*
 * Removes events older than a cutoff timestamp, first passing a per-transport count of those rows
 * to a listener built on the store.
 */
package app.events;

import android.database.sqlite.SQLiteDatabase;

import app.callbacks.MultiActionListener;

public final class EventPruner implements EventStore2.EventListener {
    public final EventStore2 store;
    public final long cutoffMs;

    @Override
    public final Object apply(Object obj) {
        EventStore2 store = this.store;
        long cutoffMs = this.cutoffMs;
        SQLiteDatabase writable = (SQLiteDatabase) obj;
        store.getClass();
        String[] selectionArgs = {String.valueOf(cutoffMs)};
        // The counts are read before the delete, since afterwards the rows are gone. Both
        // statements use the same strict bound, so cutoff 1000 covers timestamps up to 999.
        EventStore2.readCursor(writable.rawQuery(
                "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                selectionArgs), new MultiActionListener(store, 0));
        // Returns the number of deleted rows.
        return writable.delete("events", "timestamp_ms < ?", selectionArgs);
    }

    public EventPruner(EventStore2 store, long cutoffMs) {
        this.store = store;
        this.cutoffMs = cutoffMs;
    }
}
