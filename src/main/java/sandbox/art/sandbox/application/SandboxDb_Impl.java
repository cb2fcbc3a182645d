/*
 * Builds the open helper that creates the three event tables, tracks them for invalidation,
 * empties them on demand and hands out one DAO of each kind. createOpenHelper wires a
 * RoomOpenHelper delegate at schema version 1 into the configured SQLite factory. The TABLES array
 * is the list that dropping, clearing and invalidation tracking all iterate, so a new table must
 * be added both there and in createAllTables.
 */
package sandbox.art.sandbox.application;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.event.ContentDao;
import app.event.ContentDaoImpl;
import app.event.MessageDao;
import app.event.MessageDaoImpl;
import app.event.SourceDao;
import app.event.SourceDaoImpl;

import java.util.HashMap;

/**
 * Room's implementation of SandboxDb, written in the form Room generates: the schema that the
 * DAO implementations in app.event query, and the DAOs themselves.
 */
public final class SandboxDb_Impl extends SandboxDb {
    /**
     * No foreign keys are declared between these tables, so the order in which they are dropped or
     * cleared does not affect success.
     */
    private static final String[] TABLES = {"user_event_message", "user_event_content", "user_event_source"};

    /**
     * volatile together with the synchronized getters gives each DAO a single instance per
     * database object, created on first request.
     */
    private volatile MessageDao _messageDao;
    private volatile ContentDao _contentDao;
    private volatile SourceDao _sourceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version that RoomOpenHelper checks the stored database against.
        final RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_event_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `board_id` TEXT, `type` TEXT, `properties` TEXT, `status` INTEGER NOT NULL)");
                // No foreign key is declared on source_id, so nothing makes it match a row of
                // user_event_source.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_event_content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `board_id` TEXT, `channel` INTEGER NOT NULL, `source_id` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_event_source` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `src` TEXT)");
                // The unique index stores each src string once, so a second insert of the same src
                // conflicts.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_event_source_src` ON `user_event_source` (`src`)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Stores the opened database on RoomDatabase, then starts invalidation tracking on
                // it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Validation always reports success, so an existing schema is never rejected here.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // Room keeps this identity hash in the database and compares it on open.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, delegate, "0d7f3c6a9b1e4d2f8a5c7e9b3d1f6a2c");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(openHelper).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so only the three base tables are tracked.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Room's assert throws if this runs on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        // The three deletes share one transaction, so an exception leaves every table as it was.
        try {
            super.beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public synchronized MessageDao messageDao() {
        // Creation happens under the method's lock, so concurrent callers get the same
        // MessageDaoImpl.
        if (_messageDao == null) {
            _messageDao = new MessageDaoImpl(this);
        }
        return _messageDao;
    }

    @Override
    public synchronized ContentDao contentDao() {
        if (_contentDao == null) {
            _contentDao = new ContentDaoImpl(this);
        }
        return _contentDao;
    }

    @Override
    public synchronized SourceDao sourceDao() {
        if (_sourceDao == null) {
            _sourceDao = new SourceDaoImpl(this);
        }
        return _sourceDao;
    }
}
