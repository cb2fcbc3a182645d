package app.event;

import androidx.room.RoomDatabase;

import app.core.k_2;

import i1.f_2;

import te.ContentItem;
import te.SourceModelConverter;

public final class SourceInsertAdapter extends k_2 {
    public SourceInsertAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String b() {
        // OR IGNORE leaves an existing conflicting row untouched and skips the new one without
        // error.
        return "INSERT OR IGNORE INTO `user_event_source` (`id`,`src`) VALUES (nullif(?, 0),?)";
    }

    @Override
    public final void d(f_2 stmt, Object entity) {
        final ContentItem value = (ContentItem) entity;
        stmt.w(1, value.id);
        // Uses the same converter and type as findByModel, so stored text and lookup text are
        // produced the same way.
        final String _tmp = SourceModelConverter.gson.toJson(value.src, SourceModelConverter.type);
        if (_tmp == null) {
            stmt.I(2);
        } else {
            stmt.n(2, _tmp);
        }
    }
}
