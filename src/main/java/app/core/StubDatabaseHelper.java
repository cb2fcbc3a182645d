package app.core;

/**
 * Every member except getDatabase throws NullPointerException through throw null; getDatabase
 * returns null.
 */
public final class StubDatabaseHelper implements i1.c_2, DelegatingHelper {

    @Override
    public final i1.b_2 B() {
        throw null;
    }

    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final i1.c_2 getDatabase() {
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
     * close throws NullPointerException as well.
     */
    public static final class StubDatabase implements i1.b_2 {
        @Override
        public final void close() {
            throw null;
        }
    }

    public static final class EmptyConfig implements i1.f_2 {

    }
}
