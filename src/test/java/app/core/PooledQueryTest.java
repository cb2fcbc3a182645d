/*
 * Checks PooledQuery's pool and its bindings. Released queries go back into the shared static
 * POOL, and obtain hands out the smallest pooled query whose capacity fits the requested argument
 * count, re-initialised with the new count and SQL. Bound values are replayed onto a
 * SupportSQLiteProgram in index order until they are cleared.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import androidx.sqlite.db.SupportSQLiteProgram;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PooledQueryTest {

    @Test
    public void releasedQueriesAreReusedByTheSmallestFittingCapacity() {
        // The pool is static and shared by every test, so it is emptied first; queries left over
        // from another test would change which instance obtain returns.
        PooledQuery.POOL.clear();
        PooledQuery small = PooledQuery.obtain(4, "a");
        PooledQuery large = PooledQuery.obtain(8, "b");
        small.release();
        large.release();
        // A capacity of 4 is too small for 5 arguments, so the capacity-8 query is reused, and
        // obtain resets its count and SQL.
        PooledQuery reused = PooledQuery.obtain(5, "SELECT ?");
        assertSame(large, reused);
        assertEquals(5, reused.getArgCount());
        assertEquals("SELECT ?", reused.getSql());
        assertSame(small, PooledQuery.obtain(3, "c"));
        // Both pooled queries are now handed out, so a second request for 3 arguments needs a new
        // instance.
        assertNotSame(small, PooledQuery.obtain(3, "d"));
    }

    @Test
    public void theBoundArgumentsReachTheProgramInOrderAndClearingDropsThem() {
        PooledQuery query = new PooledQuery(5);
        // Set directly because this query comes from the constructor, not from obtain.
        query.argCount = 5;
        query.bindLong(1, 7L);
        query.bindString(2, "x");
        query.bindDouble(3, 1.5);
        query.bindNull(4);
        query.bindBlob(5, new byte[] {1});
        List<String> calls = new ArrayList<>();
        SupportSQLiteProgram program = new SupportSQLiteProgram() {
            @Override public void bindNull(int index) { calls.add(index + "=null"); }
            @Override public void bindLong(int index, long value) { calls.add(index + "=" + value); }
            @Override public void bindDouble(int index, double value) { calls.add(index + "=" + value); }
            @Override public void bindString(int index, String value) { calls.add(index + "=" + value); }
            @Override public void bindBlob(int index, byte[] value) { calls.add(index + "=blob" + value.length); }
            @Override public void clearBindings() { }
            @Override public void close() { }
        };
        query.bindTo(program);
        assertArrayEquals(new String[] {"1=7", "2=x", "3=1.5", "4=null", "5=blob1"}, calls.toArray());
        calls.clear();
        // After clearing, bindTo makes no calls at all, not even bindNull, although argCount is
        // still 5.
        query.clearBindings();
        query.bindTo(program);
        assertEquals(0, calls.size());
    }
}
