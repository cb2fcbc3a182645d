/*
 * Implements SupportSQLiteOpenHelper and DatabaseSource without any database: getDatabase returns
 * null, and each other method throws a NullPointerException, since throw null does so.
 */
package app.core;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StubDatabaseHelper implements SupportSQLiteOpenHelper, DatabaseSource {

    @Override
    public final SupportSQLiteDatabase getWritableDatabase() {
        throw null;
    }

    @Override
    public final SupportSQLiteDatabase getReadableDatabase() {
        throw null;
    }

    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final SupportSQLiteOpenHelper getDatabase() {
        return null;
    }

    @Override
    public final String getDatabaseName() {
        throw null;
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        throw null;
    }

    /**
     * Supplies only close, which throws the same way; all other database methods are left to
     * subclasses.
     */
    public abstract static class StubDatabase implements SupportSQLiteDatabase {
        @Override
        public final void close() {
            throw null;
        }
    }

    /**
     * Adds no members, so subclasses must implement the whole statement interface.
     */
    public abstract static class EmptyConfig implements SupportSQLiteStatement {

    }
}
