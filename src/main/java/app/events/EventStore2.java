package app.events;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.util.PriorityMapping;

import java.util.ArrayList;

import l5.s_2;

/**
 * The SQLite store of the event transport, as its copied steps (EventWriter, EventPruner,
 * EventIdMapper, MultiTaskAdapter, ResultHandler, l5/s_2) use it: the database and its limits,
 * its clock, the lookup of a transport context, cursor reading, batches of stored events and the
 * count of dropped events.
 */
public final class EventStore2 {
    public static final Encoding DEFAULT_FORMAT = Encoding.of("proto");

    /**
     * One step run on the database or on a cursor of it.
     */
    public interface EventListener {
        Object apply(Object input);
    }

    /**
     * One stored metadata entry of an event.
     */
    public static final class EventEntry {
        public final String name;
        public final String value;

        public EventEntry(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * The store's limits: 10 MB of pages in all, 80 KB of payload inline in an events row, and 200
     * events in a loaded batch.
     */
    public static final class Config {
        public long getMaxStorageBytes() {
            return 10 * 1024 * 1024;
        }

        public int getMaxPayloadBytes() {
            return 80 * 1024;
        }

        public int maxBatchSize() {
            return 200;
        }
    }

    public final Config config = new Config();
    public final Clock clock = System::currentTimeMillis;
    public final SQLiteOpenHelper helper;

    public EventStore2(Context context) {
        helper = new SQLiteOpenHelper(context, "com.google.android.datatransport.events", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload_encoding TEXT, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL, inline BOOLEAN NOT NULL DEFAULT 1)");
                db.execSQL("CREATE TABLE event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL, bytes BLOB NOT NULL, PRIMARY KEY (sequence_num, event_id))");
                db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)");
                db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)");
                db.execSQL("CREATE TABLE log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL, events_dropped_count BIGINT NOT NULL, PRIMARY KEY (log_source, reason))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase readDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Runs the step on the cursor and closes the cursor, whatever the step does.
     */
    public static Object readCursor(Cursor cursor, EventListener listener) {
        try {
            return listener.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The row id of the context with the same backend, priority and extras, or null when none is
     * stored.
     */
    public static Long findContextId(SQLiteDatabase db, TransportContext context) {
        String extras = context.getExtras() == null ? null : Base64.encodeToString(context.getExtras(), 0);
        String selection = "backend_name = ? and priority = ? and " + (extras == null ? "extras is null" : "extras = ?");
        String priority = String.valueOf(PriorityMapping.toInt(context.getPriority()));
        String[] args = extras == null ? new String[] {context.getBackendName(), priority}
                : new String[] {context.getBackendName(), priority, extras};
        try (Cursor cursor = db.query("transport_contexts", new String[] {"_id"}, selection, args, null, null, null)) {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        }
    }

    /**
     * Up to limit stored events of the context, oldest first.
     */
    public ArrayList<PersistedEvent> loadEvents(SQLiteDatabase db, TransportContext context, int limit) {
        ArrayList<PersistedEvent> events = new ArrayList<>();
        Long contextId = findContextId(db, context);
        if (contextId != null) {
            readCursor(db.query("events",
                    new String[] {"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"},
                    "context_id = ?", new String[] {contextId.toString()}, null, null, null, String.valueOf(limit)),
                    new s_2(this, events, context));
        }
        return events;
    }

    /**
     * Adds count to the dropped events of the log source for that reason.
     */
    public void recordDropped(long count, LogEventDropped.Reason reason, String logSource) {
        SQLiteDatabase db = readDatabase();
        Object[] key = {logSource, reason.getNumber()};
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", key);
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                new Object[] {count, logSource, reason.getNumber()});
    }
}
