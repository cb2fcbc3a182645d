/*
 * Turns the first row of an event query cursor into a pair of event id and this mapper's context
 * id.
 */
package app.events;

import android.database.Cursor;
import android.util.Pair;

public final class EventIdMapper implements EventStore2.EventListener {
    public final long contextId;

    @Override
    public final Object apply(Object input) {
        long contextId = this.contextId;
        Cursor cursor = (Cursor) input;
        // The cursor must hold at least one row; column 0 of that row becomes the event id.
        cursor.moveToNext();
        long eventId = cursor.getLong(0);
        return new Pair<>(eventId, contextId);
    }

    public EventIdMapper(long contextId) {
        this.contextId = contextId;
    }
}
