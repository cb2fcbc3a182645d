/*
 * Reusable SQLite query holder that records arguments in typed slot arrays and later replays them
 * into another SupportSQLiteProgram through bindTo. obtain takes a pooled instance whose capacity
 * is at least the requested count, or allocates a new one, and release returns it to a shared pool
 * keyed by capacity. Slots are 1-based to match SQLite parameter indices, and argTypes tells
 * bindTo which array holds each value.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class PooledQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Shared across threads by synchronizing on the map itself; keyed by capacity, so releasing
     * two queries of the same capacity keeps only the later one.
     */
    public static final TreeMap<Integer, PooledQuery> POOL = new TreeMap<>();
    public final double[] doubleArgs;
    public final int capacity;
    /**
     * Type codes per slot: 0 unbound, 1 null, 2 long, 3 double, 4 string, 5 blob.
     */
    public final int[] argTypes;
    public final long[] longArgs;
    public int argCount;
    public final String[] stringArgs;
    public final byte[][] blobArgs;
    public volatile String sql;

    public static PooledQuery obtain(int k, String str) {
        synchronized (POOL) {
            // Takes the smallest pooled capacity at or above k, e.g. with capacities 3 and 8
            // pooled, obtain(5) reuses the 8 and sets argCount to 5.
            Map.Entry<Integer, PooledQuery> ceilingEntry = POOL.ceilingEntry(k);
            if (ceilingEntry != null) {
                POOL.remove(ceilingEntry.getKey());
                PooledQuery backingStackBlock = ceilingEntry.getValue();
                backingStackBlock.sql = str;
                backingStackBlock.argCount = k;
                return backingStackBlock;
            }
        }
        // Allocation happens outside the lock when no pooled entry fits.
        PooledQuery obj = new PooledQuery(k);
        obj.sql = str;
        obj.argCount = k;
        return obj;
    }

    @Override
    public final void bindBlob(int i, byte[] bArr) {
        this.argTypes[i] = 5;
        this.blobArgs[i] = bArr;
    }

    @Override
    public final void bindDouble(int i, double d) {
        this.argTypes[i] = 3;
        this.doubleArgs[i] = d;
    }

    @Override
    public final void bindNull(int i) {
        this.argTypes[i] = 1;
    }

    @Override
    public final String getSql() {
        return this.sql;
    }

    @Override
    public final int getArgCount() {
        return this.argCount;
    }

    @Override
    public final void clearBindings() {
        // Only the types are reset; stale values stay in the arrays but are skipped, since type 0
        // matches no branch in bindTo.
        java.util.Arrays.fill(this.argTypes, 0);
    }

    @Override
    public final void close() {
    }

    @Override
    public final void bindTo(SupportSQLiteProgram binder) {
        // Replays indices 1 through argCount, which can be smaller than capacity for a reused
        // instance.
        for (int i = 1; i <= this.argCount; i++) {
            int i2 = this.argTypes[i];
            if (i2 != 1) {
                if (i2 == 2) {
                    binder.bindLong(i, this.longArgs[i]);
                } else if (i2 == 3) {
                    binder.bindDouble(i, this.doubleArgs[i]);
                } else if (i2 == 4) {
                    binder.bindString(i, this.stringArgs[i]);
                } else if (i2 == 5) {
                    binder.bindBlob(i, this.blobArgs[i]);
                }
            } else {
                binder.bindNull(i);
            }
        }
    }

    @Override
    public final void bindString(int i, String str) {
        this.argTypes[i] = 4;
        this.stringArgs[i] = str;
    }

    public final void release() {
        synchronized (POOL) {
            POOL.put(this.capacity, this);
            // Once the pool grows past 15 entries, drop the largest ones down to 10
            if (POOL.size() > 15) {
                int size = POOL.size() - 10;
                Iterator<Integer> it = POOL.descendingKeySet().iterator();
                while (true) {
                    int i = size - 1;
                    if (size <= 0) {
                        break;
                    }
                    it.next();
                    it.remove();
                    size = i;
                }
            }
        }
    }

    @Override
    public final void bindLong(int i, long j) {
        this.argTypes[i] = 2;
        this.longArgs[i] = j;
    }

    public PooledQuery(int i) {
        this.capacity = i;
        // Each array has one extra slot so 1-based indices up to capacity fit; index 0 is never
        // used.
        this.argTypes = new int[i + 1];
        this.longArgs = new long[i + 1];
        this.doubleArgs = new double[i + 1];
        this.stringArgs = new String[i + 1];
        this.blobArgs = new byte[i + 1][];
    }
}
