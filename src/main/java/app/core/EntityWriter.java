package app.core;

import androidx.room.RoomDatabase;

public abstract class EntityWriter extends LazyStatement {
    public EntityWriter(RoomDatabase database) {
        super(database);
    }

    public abstract void bind(i1.f_2 statement, Object spansCacheItem);

    /**
     * The statement is released in finally, so it goes back even if binding or executing throws.
     */
    public final void insert(Object spansCacheItem) {
        i1.f_2 acquire = acquire();
        try {
            bind(acquire, spansCacheItem);
            acquire.U();
        } finally {
            release(acquire);
        }
    }
}
