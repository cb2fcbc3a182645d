/*
 * Inserts one entity through a reusable statement: a subclass supplies bind(), and insert()
 * acquires the statement, binds the entity, executes the insert and hands the statement back.
 */
package app.core;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityWriter extends LazyStatement {
    public EntityWriter(RoomDatabase database) {
        super(database);
    }

    public abstract void bind(SupportSQLiteStatement statement, Object spansCacheItem);

    public final void insert(Object spansCacheItem) {
        SupportSQLiteStatement acquire = acquire();
        try {
            bind(acquire, spansCacheItem);
            acquire.executeInsert();
        } finally {
            // Released in finally so the statement is returned even when binding or the insert
            // throws.
            release(acquire);
        }
    }
}
