package app.core;

import java.io.File;

import app.sqlite.Database;
import app.sqlite.DatabaseHelper;

/**
 * Open helper for a database that is copied from a prepackaged source.
 */
public final class OpenHelper implements DatabaseHelper, DatabaseSource {
    public androidx.room.a_2 config;
    public boolean initialized;

    public final void openDatabase(boolean closePrevious) {
        getDatabaseName();
        throw null;
    }

    @Override
    public final DatabaseHelper getDatabase() {
        return null;
    }

    @Override
    public final String getDatabaseName() {
        throw null;
    }

    @Override
    public final synchronized Database getWritableDatabase() {
        // Synchronized with the flag so concurrent callers open once; the flag is set only after
        // openDatabase returns, so a throwing open is retried next call.
        if (!initialized) {
            openDatabase(true);
            initialized = true;
        }
        throw null;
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
        // Always throws, whatever file is passed.
        throw new IllegalStateException("copyFromAssetPath, copyFromFile and copyFromInputStream are all null!");
    }
}
