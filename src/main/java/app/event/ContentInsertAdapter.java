package app.event;

import androidx.room.RoomDatabase;

import app.core.k_2;

import i1.f_2;

import te.ContentEntity;

public final class ContentInsertAdapter extends k_2 {
    public ContentInsertAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String b() {
        // nullif turns an id of 0 into NULL, so 0 means no id was chosen yet. OR REPLACE swaps out
        // any row that conflicts instead of failing.
        return "INSERT OR REPLACE INTO `user_event_content` (`id`,`board_id`,`channel`,`source_id`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void d(f_2 stmt, Object entity) {
        final ContentEntity value = (ContentEntity) entity;
        stmt.w(1, value.id);
        if (value.boardId == null) {
            stmt.I(2);
        } else {
            stmt.n(2, value.boardId);
        }
        stmt.w(3, value.channel);
        stmt.w(4, value.sourceId);
    }
}
