package app.event;

import androidx.room.RoomDatabase;

import app.core.k_2;

import i1.f_2;

import te.MessageEntity;

public final class MessageInsertAdapter extends k_2 {
    public MessageInsertAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String b() {
        // nullif makes an id of 0 bind as NULL. OR ABORT makes a conflicting insert fail, where
        // the content table's insert would replace the row.
        return "INSERT OR ABORT INTO `user_event_message` (`id`,`board_id`,`type`,`properties`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
    }

    @Override
    public final void d(f_2 stmt, Object entity) {
        final MessageEntity value = (MessageEntity) entity;
        // Positions 1 to 5 must follow the column list in the SQL above, in the same order.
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
    }
}
