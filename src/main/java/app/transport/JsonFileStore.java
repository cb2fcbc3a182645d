/*
 * Reads and writes a single JSON file, where reads share the read lock and writes take the write
 * lock of a ReentrantReadWriteLock, or else builds an EventScheduler from five providers. readJson
 * returns null for a missing file and rethrows any failure without declaring it. writeJson
 * replaces the file's contents with Gson's output encoded in UTF-8.
 */
package app.transport;

import android.content.Context;

import app.tasks.EntryListener;
import app.ui.FileUtils2;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Provider;

/**
 * Serves two roles through five untyped fields. With the Gson constructors it is a JSON file
 * store. With the first constructor the fields hold providers for get(). Using the wrong pair
 * throws ClassCastException.
 */
public final class JsonFileStore implements Provider {
    /**
     * Not final because the Context constructor sets it only after delegating; with the
     * three-argument constructor it stays null.
     */
    public Object directory;
    public final Object lock;
    public final Object fileName;
    public final Object gson;
    public final Object type;

    public JsonFileStore(Object directory, Object lock, Object fileName, Object gson, Object type) {
        this.directory = directory;
        this.lock = lock;
        this.fileName = fileName;
        this.gson = gson;
        this.type = type;
    }

    public JsonFileStore(Gson gson, Type type, String fileName) {
        this.lock = new ReentrantReadWriteLock();
        this.fileName = fileName;
        this.gson = gson;
        this.type = type;
    }

    public JsonFileStore(Context context, Gson gson, Type type, String fileName) {
        this(gson, type, fileName);
        this.directory = context.getDir("local", 0);
    }

    public final Object readJson() {
        try {
            ((ReadWriteLock) this.lock).readLock().lock();
            Object result;
            try {
                File f = new File((File) this.directory, (String) this.fileName);
                if (f.exists()) {
                    // try-with-resources closes the stream even when reading or parsing throws.
                    try (FileInputStream stream = new FileInputStream(f)) {
                        result = ((Gson) this.gson).fromJson(FileUtils2.readText(stream), (Type) this.type);
                    }
                } else {
                    result = null;
                }
            } finally {
                ((ReadWriteLock) this.lock).readLock().unlock();
            }
            return result;
        } catch (Throwable e) {
            // Checked exceptions such as IOException pass through unchanged, without being wrapped
            // or declared.
            throw rethrow(e);
        }
    }

    /** readJson under the name the hints steps call it by. */
    public final Object read() {
        return readJson();
    }

    /** writeJson under the name the hints steps call it by. */
    public final void write(Object value) throws IOException {
        writeJson(value);
    }

    public final void writeJson(Object value) throws IOException {
        ((ReadWriteLock) this.lock).writeLock().lock();
        // Opening a FileOutputStream truncates any existing file, so each write replaces the whole
        // stored value.
        try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(new File((File) this.directory, (String) this.fileName)))) {
            stream.write(((Gson) this.gson).toJson(value).getBytes("UTF8"));
            stream.flush();
        } finally {
            ((ReadWriteLock) this.lock).writeLock().unlock();
        }
    }

    @Override
    public final Object get() {
        // Each field's provider maps by position to one constructor argument: directory gives the
        // executor, lock the registry, fileName the entry listener, gson the store and type the
        // guard.
        Executor executor = (Executor) ((Provider) this.directory).get();
        BackendRegistry registrar = (BackendRegistry) ((Provider) this.lock).get();
        EntryListener eventStore = (EntryListener) ((Provider) this.fileName).get();
        EventStore storageManager = (EventStore) ((Provider) this.gson).get();
        SynchronizationGuard taskRunner = (SynchronizationGuard) ((Provider) this.type).get();
        return new EventScheduler(executor, registrar, eventStore, storageManager, taskRunner);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and so never checked, which lets the original throwable
        // propagate as it is.
        throw (T) thrown;
    }
}
