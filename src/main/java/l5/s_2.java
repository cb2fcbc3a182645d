/*
 * Turns rows of an event query into `PersistedEvent` objects, each tied to the transport context
 * given at construction, and adds them to the list passed in. Each row's transport name, event
 * time, uptime, encoding and optional code become an `EventInternal`. The payload comes either
 * from the row itself or, when split out, from the `event_payloads` rows for that event id, read
 * in `sequence_num` order. The list is filled in place and `apply` returns null.
 */
package l5;

import android.database.Cursor;

import app.core.CallbackAdapter;
import app.events.EventStore2;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.util.ArrayList;
import java.util.List;

public final class s_2 implements EventStore2.EventListener
{
    public final EventStore2 a;
    public final List b;
    public final TransportContext c;

    public s_2(final EventStore2 store, final ArrayList list, final TransportContext context) {
        this.a = store;
        this.b = list;
        this.c = context;
    }

    @Override
    public final Object apply(final Object o) {
        final EventStore2 store = this.a;
        final List events = this.b;
        final TransportContext context = this.c;
        // Consumes the cursor from its current position to the end; closing it is left to the
        // caller.
        final Cursor cursor = (Cursor)o;
        while (cursor.moveToNext()) {
            final long long1 = cursor.getLong(0);
            // column 7 tells whether the payload is stored inline or in event_payloads
            final boolean b = cursor.getInt(7) != 0;
            final EventInternal.Builder a2 = EventInternal.builder();
            a2.setTransportName(cursor.getString(1));
            a2.setEventMillis(cursor.getLong(2));
            a2.setUptimeMillis(cursor.getLong(3));
            if (b) {
                final String string = cursor.getString(4);
                Encoding c_2;
                // A null name in column 4 falls back to the store's default format.
                if (string == null) {
                    c_2 = EventStore2.DEFAULT_FORMAT;
                }
                else {
                    c_2 = Encoding.of(string);
                }
                a2.setEncodedPayload(new EncodedPayload(c_2, cursor.getBlob(5)));
            }
            else {
                final String string2 = cursor.getString(4);
                Encoding c_3;
                if (string2 == null) {
                    c_3 = EventStore2.DEFAULT_FORMAT;
                }
                else {
                    c_3 = Encoding.of(string2);
                }
                // The stored chunks are queried with `sequence_num` ordering, so
                // `CallbackAdapter(4)` reads them in stored order before the bytes are wrapped
                // with the encoding.
                a2.setEncodedPayload(new EncodedPayload(c_3, (byte[])EventStore2.readCursor(store.readDatabase().query("event_payloads", new String[] { "bytes" }, "event_id = ?", new String[] { String.valueOf(long1) }, null, null, "sequence_num"), new CallbackAdapter(4))));
            }
            // Column 6 may be null, and then no code is set on the builder.
            if (!cursor.isNull(6)) {
                a2.setCode(cursor.getInt(6));
            }
            final EventInternal b2 = a2.build();
            events.add(PersistedEvent.create(long1, context, b2));
        }
        return null;
    }
}
