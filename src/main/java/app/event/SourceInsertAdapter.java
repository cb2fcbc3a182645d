/*
 * Supplies the SQL and binding that write one ContentItem into user_event_source, encoding its
 * SourceModel as JSON text.
 */
package app.event;

import androidx.room.RoomDatabase;

import androidx.room.EntityInsertionAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import te.ContentItem;
import te.SourceModelConverter;

public final class SourceInsertAdapter extends EntityInsertionAdapter {
    public SourceInsertAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // OR IGNORE quietly skips a row that conflicts with an existing key, and nullif(?, 0)
        // turns an id of 0 into NULL so the database chooses the id.
        return "INSERT OR IGNORE INTO `user_event_source` (`id`,`src`) VALUES (nullif(?, 0),?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, Object entity) {
        final ContentItem value = (ContentItem) entity;
        stmt.bindLong(1, value.id);
        final String _tmp = SourceModelConverter.gson.toJson(value.src, SourceModelConverter.type);
        if (_tmp == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, _tmp);
        }
    }
}
