package app.event;

import androidx.room.RoomDatabase;

import app.core.k_2;

import i1.f_2;

import te.MessageEntity;

public final class MessageUpdateAdapter extends k_2 {
    public MessageUpdateAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String b() {
        // The row is matched by id, and id is also written back. So parameter 6 must carry the
        // same id as parameter 1. If no row has that id, nothing changes.
        return "UPDATE OR ABORT `user_event_message` SET `id` = ?,`board_id` = ?,`type` = ?,`properties` = ?,`status` = ? WHERE `id` = ?";
    }

    @Override
    public final void d(f_2 stmt, Object entity) {
        final MessageEntity value = (MessageEntity) entity;
        stmt.w(1, value.id);
        if (value.boardId == null) {
            stmt.I(2);
        } else {
            stmt.n(2, value.boardId);
        }
        if (value.type == null) {
            stmt.I(3);
        } else {
            stmt.n(3, value.type);
        }
        if (value.properties == null) {
            stmt.I(4);
        } else {
            stmt.n(4, value.properties);
        }
        stmt.w(5, value.status);
        // Same id as position 1. If this changes, the WHERE clause matches a different row.
        stmt.w(6, value.id);
    }
}
