/*
 * Supplies the UPDATE statement and binding that MessageDaoImpl.update runs to overwrite one
 * user_event_message row, found by its id.
 */
package app.event;

import androidx.room.RoomDatabase;

import androidx.room.EntityDeletionOrUpdateAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import te.MessageEntity;

public final class MessageUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public MessageUpdateAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // The id appears twice: position 1 sets the id column and position 6 selects the row, and
        // both are bound from value.id, so the key keeps its value. OR ABORT makes any constraint
        // violation abort the statement and throw.
        return "UPDATE OR ABORT `user_event_message` SET `id` = ?,`board_id` = ?,`type` = ?,`properties` = ?,`status` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, Object entity) {
        final MessageEntity value = (MessageEntity) entity;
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
        stmt.bindLong(6, value.id);
    }
}
