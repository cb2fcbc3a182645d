/*
 * Declares one accessor that hands out a SupportSQLiteOpenHelper for database access.
 */
package app.core;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public interface DatabaseSource {
    SupportSQLiteOpenHelper getDatabase();
}
