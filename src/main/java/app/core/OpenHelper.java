/*
 * Implements the open-helper contract for a database that is meant to be copied from a prepackaged
 * source. The one-time open is guarded by the initialized flag inside the synchronized
 * getWritableDatabase.
 */
package app.core;

import java.io.File;

import androidx.room.DatabaseConfiguration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Open helper for a database that is copied from a prepackaged source.
 */
public final class OpenHelper implements SupportSQLiteOpenHelper, DatabaseSource {
    public DatabaseConfiguration config;
    /**
     * Set only after openDatabase returns normally, and only inside the synchronized
     * getWritableDatabase, so two callers cannot both run the open.
     */
    public boolean initialized;

    public final void openDatabase(boolean closePrevious) {
        getDatabaseName();
        throw null;
    }

    @Override
    public final SupportSQLiteOpenHelper getDatabase() {
        // getDatabase returns null rather than a wrapped helper.
        return null;
    }

    @Override
    public final String getDatabaseName() {
        throw null;
    }

    @Override
    public final synchronized SupportSQLiteDatabase getWritableDatabase() {
        if (!initialized) {
            openDatabase(true);
            initialized = true;
        }
        throw null;
    }

    @Override
    public final SupportSQLiteDatabase getReadableDatabase() {
        // Readable access shares the writable path, so it goes through the same one-time open and
        // lock.
        return getWritableDatabase();
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        throw null;
    }

    @Override
    public final synchronized void close() {
        throw null;
    }

    public final void copyDatabaseFile(File file) {
        // Throws unconditionally, with a message naming the three copy sources.
        throw new IllegalStateException("copyFromAssetPath, copyFromFile and copyFromInputStream are all null!");
    }
}
