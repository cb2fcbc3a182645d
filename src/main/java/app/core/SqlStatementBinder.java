/*
 * Carries out the binding calls of the SupportSQLiteProgram interface on a target chosen by mode.
 * With mode 1, set by the only constructor, each call goes to the wrapped SQLiteProgram. With mode
 * 0, target is treated as a List of bind arguments that bindObject fills. Arguments use 1-based
 * indexes in both modes.
 */
package app.core;

import android.database.sqlite.SQLiteProgram;

import java.util.List;

public class SqlStatementBinder implements androidx.sqlite.db.SupportSQLiteProgram {
    public Object target;
    /**
     * Decides how target is read in every method, where any value other than 0 means
     * SQLiteProgram.
     */
    public final int mode;

    public SqlStatementBinder(SQLiteProgram target) {
        mode = 1;
        this.target = target;
    }

    @Override
    public final void close() {
        // In list mode there is nothing to release, so close does nothing.
        switch (mode) {
            case 0:
                break;
            default:
                ((SQLiteProgram)target).close();
        }
    }

    @Override
    public final void bindBlob(int index, byte[] value) {
        switch (mode) {
            case 0:
                bindObject(index, value);
                break;
            default:
                ((SQLiteProgram)target).bindBlob(index, value);
        }
    }

    @Override
    public final void bindDouble(int index, double value) {
        switch (mode) {
            case 0:
                bindObject(index, value);
                break;
            default:
                ((SQLiteProgram)target).bindDouble(index, value);
        }
    }

    @Override
    public final void bindNull(int index) {
        switch (mode) {
            case 0:
                bindObject(index, null);
                break;
            default:
                ((SQLiteProgram)target).bindNull(index);
        }
    }

    @Override
    public final void bindLong(int index, long value) {
        switch (mode) {
            case 0:
                bindObject(index, value);
                break;
            default:
                ((SQLiteProgram)target).bindLong(index, value);
        }
    }

    @Override
    public final void bindString(int index, String value) {
        switch (mode) {
            case 0:
                bindObject(index, value);
                break;
            default:
                ((SQLiteProgram)target).bindString(index, value);
        }
    }

    @Override
    public final void clearBindings() {
        // In list mode the list is emptied, so later binds rebuild it from index 1.
        switch (mode) {
            case 0:
                ((List)target).clear();
                break;
            default:
                ((SQLiteProgram)target).clearBindings();
        }
    }

    // grows the argument list with nulls up to the 1-based index
    public final void bindObject(int index, Object value) {
        // For example, binding index 3 on an empty list gives size 2, the loop adds nulls at
        // positions 0, 1 and 2, and set(2, value) stores the value. An index of 0 or less gives a
        // negative position, and set throws.
        int size = index - 1;
        if (size >= ((List)target).size()) {
            for (int i = ((List)target).size(); i <= size; i++) {
                ((List)target).add(null);
            }
        }
        ((List)target).set(size, value);
    }

}
