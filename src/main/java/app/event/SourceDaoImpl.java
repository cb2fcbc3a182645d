/*
 * Stores and finds ContentItem rows in user_event_source, whose src column holds a SourceModel
 * serialised to JSON by SourceModelConverter's Gson instance. findByModel encodes its argument the
 * same way and matches the stored text. insert writes through SourceInsertAdapter in a transaction
 * and returns the row id.
 */
package app.event;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import sandbox.art.sandbox.api.models.SourceModel;

import te.ContentItem;
import te.SourceModelConverter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SourceDaoImpl implements SourceDao {
    public final RoomDatabase __db;

    public final SourceInsertAdapter __insertionAdapterOfContentItem;

    public SourceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContentItem = new SourceInsertAdapter(__db);
    }

    @Override
    public ContentItem findByModel(final SourceModel src) {
        final String _sql = "SELECT * FROM user_event_source WHERE src = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp= SourceModelConverter.gson.toJson(src, SourceModelConverter.type);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement,
                false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "src");
            final ContentItem _result;
            if (_cursor.moveToFirst()) {
                _result = new ContentItem();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfSrc)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfSrc);
                }
                _result.src = (SourceModel) SourceModelConverter.gson.fromJson(_tmp_1, SourceModelConverter.type);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(final ContentItem entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final SourceInsertAdapter _adapter = this.__insertionAdapterOfContentItem;
            final SupportSQLiteStatement _stmt = _adapter.acquire();
            long _result;
            try {
                _adapter.bind(_stmt, entity);
                // Because the adapter uses INSERT OR IGNORE, a conflicting row is skipped, and
                // Android's executeInsert then reports -1 instead of a row id.
                _result = _stmt.executeInsert();
            } finally {
                // The shared statement is returned to the adapter even if binding or inserting
                // throws.
                _adapter.release(_stmt);
            }
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}
