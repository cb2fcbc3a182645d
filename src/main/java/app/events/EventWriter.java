/*
 * Writes one record to storage per apply call. For kind 0, it inserts a transport event into the
 * SQLite event tables. It enforces a total database size limit, creates the transport context row
 * if needed, and splits large payloads across event_payloads rows. For other kinds, it first
 * deletes resource and flare texture files the old effect used but the new one does not, then
 * serialises the new effect to its file. The three constructor objects are read differently per
 * kind and must match the types that branch casts to.
 */
package app.events;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import app.boards.SuggestionLoader;
import app.functions.ActionTask;
import app.store.EffectStore;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.util.PriorityMapping;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sandbox.art.sandbox.repositories.entities.UIEffect;

/**
 * For kind 0, apply persists a transport event; any other kind stores a UI effect.
 */
public final class EventWriter
        implements EventStore2.EventListener,
        ActionTask {
    public final int kind;
    /**
     * For kind 0, the event store; otherwise, the suggestion loader whose client holds effect
     * files and their locks.
     */
    public final Object store;
    /**
     * For kind 0, the event to write; otherwise, the new UI effect.
     */
    public final Object payload;
    /**
     * For kind 0, the transport context; otherwise, the effect id used to load the old effect and
     * to name its file.
     */
    public final Object name;

    @Override
    public final Object apply(Object input) {
        switch (this.kind) {
            case 0:
                EventStore2 store = (EventStore2) this.store;
                EventInternal record = (EventInternal) this.payload;
                TransportContext model = (TransportContext) this.name;
                SQLiteDatabase db = (SQLiteDatabase) input;

                // The database size is page count times page size; for example, 1000 pages of 4096
                // bytes is 4,096,000 bytes. At or above the configured maximum, one drop is
                // recorded as CACHE_FULL and -1 is returned instead of an event id.
                long pageCount = store.readDatabase()
                        .compileStatement("PRAGMA page_count")
                        .simpleQueryForLong();
                long pageSize = store.readDatabase()
                        .compileStatement("PRAGMA page_size")
                        .simpleQueryForLong();

                if ((pageCount * pageSize) >= store.config.getMaxStorageBytes()) {
                    store.recordDropped(1L, LogEventDropped.Reason.CACHE_FULL, record.getTransportName());
                    return -1L;
                }

                // Events reference their context by row id. A context seen for the first time gets
                // a row with next_request_ms 0, its priority as an integer and, when present, its
                // extras in Base64.
                Long contextId = EventStore2.findContextId(db, model);

                if (contextId == null) {
                    ContentValues values = new ContentValues();
                    values.put("backend_name", model.getBackendName());
                    values.put("priority",
                            Integer.valueOf(PriorityMapping.toInt(model.getPriority())));
                    values.put("next_request_ms", 0);

                    if (model.getExtras() != null) {
                        values.put("extras",
                                Base64.encodeToString(model.getExtras(), 0));
                    }

                    contextId = Long.valueOf(
                            db.insert("transport_contexts", null, values));
                }

                // A payload of up to getMaxPayloadBytes is stored inline in the event row. A
                // longer one leaves an empty payload there and goes into event_payloads.
                int fragmentLength = store.config.getMaxPayloadBytes();
                byte[] payloadBytes = record.getEncodedPayload().getBytes();
                boolean inline = payloadBytes.length <= fragmentLength;

                ContentValues eventValues = new ContentValues();
                eventValues.put("context_id", contextId);
                eventValues.put("transport_name", record.getTransportName());
                eventValues.put("timestamp_ms", record.getEventMillis());
                eventValues.put("uptime_ms", record.getUptimeMillis());
                eventValues.put(
                        "payload_encoding",
                        record.getEncodedPayload().getEncoding().getName());
                eventValues.put("code", record.getCode());
                eventValues.put("num_attempts", 0);
                eventValues.put("inline", inline);
                eventValues.put("payload", inline ? payloadBytes : new byte[0]);

                // The new row id links the chunk and metadata rows below to this event.
                long eventId = db.insert("events", null, eventValues);

                if (!inline) {
                    // Chunks are numbered from 1, each holding at most fragmentLength bytes. For
                    // example, 2500 bytes with a limit of 1000 gives ceil(2.5) = 3 chunks: bytes
                    // 0-999, 1000-1999 and 2000-2499. The double cast keeps the division from
                    // truncating before ceil.
                    int chunkCount =
                            (int) Math.ceil(
                                    (double) payloadBytes.length
                                            / fragmentLength);

                    for (int seq = 1; seq <= chunkCount; seq++) {
                        byte[] chunk =
                                Arrays.copyOfRange(
                                        payloadBytes,
                                        (seq - 1) * fragmentLength,
                                        Math.min(seq * fragmentLength, payloadBytes.length)
                                );

                        ContentValues payloadValues = new ContentValues();
                        payloadValues.put("event_id", eventId);
                        payloadValues.put("sequence_num", seq);
                        payloadValues.put("bytes", chunk);

                        db.insert("event_payloads", null, payloadValues);
                    }
                }

                Map<String, String> readonlyMetadata = record.getMetadata();
                Map<String, String> metadata =
                        Collections.unmodifiableMap(readonlyMetadata);

                // Each metadata entry becomes its own event_metadata row keyed by the event id.
                // The id is then returned as the result.
                for (Map.Entry<String, String> entry : metadata.entrySet()) {
                    ContentValues metadataValues = new ContentValues();
                    metadataValues.put("event_id", eventId);
                    metadataValues.put("name", entry.getKey());
                    metadataValues.put("value", entry.getValue());
                    db.insert("event_metadata", null, metadataValues);
                }

                return eventId;
            default:
                SuggestionLoader loader = (SuggestionLoader) this.store;
                UIEffect resEffect = (UIEffect) this.payload;
                String resEffectId = (String) this.name;
                List<String> resPaths = (List<String>) input;
                loader.client.markPending(resEffect);
                loader.client.markReady(resEffect);
                EffectStore client = loader.client;
                client.getClass();
                UIEffect oldEffect;
                // Any failure to load the previous version counts as having none. No old files are
                // cleaned up, and the new effect is simply written.
                try {
                    oldEffect = client.load(resEffectId);
                } catch (Exception ignore) {
                    oldEffect = null;
                }
                // Clean resources that are not in use anymore
                if (oldEffect != null) {
                    // Only those to be removed
                    oldEffect.getResourcesFiles().removeAll(resEffect.getResourcesFiles());
                    // After removeAll, the old effect's list holds only paths the new effect does
                    // not use; for example, old [a, b] and new [b, c] leave [a]. Each such file is
                    // deleted under its path lock, which finally releases even if delete throws.
                    for (String path : oldEffect.getResourcesFiles()) {
                        File file = new File(path);
                        if (file.exists()) {
                            client.locks.lock(path);
                            try {
                                file.delete();
                            } finally {
                                client.locks.unlock(path);
                            }
                        }
                    }
                    // Delete flare effect texture file if it will not be used anymore
                    String flareFile = null;
                    String flareFileNew = null;
                    if (oldEffect.getFlareEffect() != null
                            && oldEffect.getFlareEffect().getTextureFile() != null) {
                        flareFile = oldEffect.getFlareEffect().getTextureFile();
                    }
                    if (resEffect.getFlareEffect() != null
                            && resEffect.getFlareEffect().getTextureFile() != null) {
                        flareFileNew = resEffect.getFlareEffect().getTextureFile();
                    }
                    // The old flare texture is deleted only when the new effect has no texture or
                    // a different one. An old effect without a texture deletes nothing here.
                    if (flareFile != null
                            && !flareFile.equals(flareFileNew)) {
                        File file = new File(flareFile);
                        if (file.exists()) {
                            client.locks.lock(flareFile);
                            try {
                                file.delete();
                            } finally {
                                client.locks.unlock(flareFile);
                            }
                        }
                    }
                }
                // Store the effect file
                File effectFile = client.fileFor(resEffectId);
                // The lock on the effect file's path string is held for the whole write and
                // released in finally.
                client.locks.lock(String.valueOf(effectFile));
                try (ObjectOutputStream oos = new ObjectOutputStream(
                        new BufferedOutputStream(new FileOutputStream(effectFile)))) {
                    oos.writeObject(resEffect);
                } catch (IOException e) {
                    // An IOException is rethrown as is, even though apply declares no checked
                    // exceptions. The lock is still released by the finally block.
                    throw sneakyThrow(e);
                } finally {
                    client.locks.unlock(String.valueOf(effectFile));
                }

                return resEffect;
        }
    }

    /**
     * Stores the three objects untyped; apply reads kind on every call to decide how to cast them.
     */
    public EventWriter(Object store, Object payload, Object name, int kind) {
        this.kind = kind;
        this.store = store;
        this.payload = payload;
        this.name = name;
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to the type parameter is unchecked, so the original exception propagates as it
        // is. The RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) throwable;
    }
}
