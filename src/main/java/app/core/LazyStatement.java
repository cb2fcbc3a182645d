package app.core;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Helper class that creates and releases a statement as needed by its clients.
 *<p>
 * Client of this class is responsible to call {@link #release(SupportSQLiteStatement)} when it is
 * done with the statement.
 */
public abstract class LazyStatement {
    public final RoomDatabase database;
    /**
     * True while one client holds the cached statement; only that holder may use it until release.
     */
    public final AtomicBoolean inUse = new AtomicBoolean(false);
    public volatile SupportSQLiteStatement statement;

    /**
     * Creates a new lazy statement helper.
     *
     * @param database The database to create the statement in.
     */
    public LazyStatement(RoomDatabase database) {
        this.database = database;
    }

    public abstract String createQuery();

    private SupportSQLiteStatement createNewStatement() {
        String query = createQuery();
        database.assertNotMainThread();
        database.assertNotSuspendingTransaction();
        return database.getOpenHelper().getWritableDatabase().compileStatement(query);
    }

    private SupportSQLiteStatement getStmt(boolean canUseCached) {
        final SupportSQLiteStatement stmt;
        // Only the caller that won inUse reaches the cache, so the statement is never compiled
        // twice at once; other callers get an uncached one-off statement.
        if (canUseCached) {
            if (statement == null) {
                statement = createNewStatement();
            }
            stmt = statement;
        } else {
            // it is in use, create a one off statement
            stmt = createNewStatement();
        }
        return stmt;
    }

    /**
     * Call this when client is done with the statement.
     *
     * @param statement The statement that is no longer used by the client.
     */
    public final void release(SupportSQLiteStatement statement) {
        // Compared by identity: releasing a one-off statement leaves the flag untouched, so the
        // cached statement stays reserved for its holder.
        if (statement == this.statement) {
            inUse.set(false);
        }
    }

    /**
     * Gets the statement that can be used. Don't forget to call {@link #release(SupportSQLiteStatement)}
     * once you are done.
     *
     * @return The SQLite statement that can be used.
     */
    public final SupportSQLiteStatement acquire() {
        database.assertNotMainThread();
        return getStmt(inUse.compareAndSet(false, true));
    }
}
