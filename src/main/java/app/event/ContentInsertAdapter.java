/*
 * Supplies the SQL and binding that EntityInsertionAdapter uses to write one ContentEntity into
 * user_event_content, replacing any row it conflicts with.
 */
package app.event;

import androidx.room.RoomDatabase;

import androidx.room.EntityInsertionAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import te.ContentEntity;

public final class ContentInsertAdapter extends EntityInsertionAdapter {
    public ContentInsertAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so for an integer primary key SQLite assigns a
        // new id instead of storing 0.
        return "INSERT OR REPLACE INTO `user_event_content` (`id`,`board_id`,`channel`,`source_id`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, Object entity) {
        final ContentEntity value = (ContentEntity) entity;
        stmt.bindLong(1, value.id);
        if (value.boardId == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.boardId);
        }
        stmt.bindLong(3, value.channel);
        stmt.bindLong(4, value.sourceId);
    }
}
