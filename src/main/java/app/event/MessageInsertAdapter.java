/*
 * Supplies the SQL and binding that EntityInsertionAdapter uses to insert one MessageEntity into
 * user_event_message, failing on a conflict instead of replacing the row.
 */
package app.event;

import androidx.room.RoomDatabase;

import androidx.room.EntityInsertionAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import te.MessageEntity;

public final class MessageInsertAdapter extends EntityInsertionAdapter {
    public MessageInsertAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) binds NULL for an id of 0, so for an integer primary key SQLite picks a new
        // id. A non-zero id is written as given and aborts the insert if that id already exists.
        return "INSERT OR ABORT INTO `user_event_message` (`id`,`board_id`,`type`,`properties`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, Object entity) {
        final MessageEntity value = (MessageEntity) entity;
        // Argument positions 1 to 5 follow the column list in createQuery, and null strings are
        // bound as SQL NULL.
        stmt.bindLong(1, value.id);
        if (value.boardId == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.boardId);
        }
        if (value.type == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.type);
        }
        if (value.properties == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.properties);
        }
        stmt.bindLong(5, value.status);
    }
}
