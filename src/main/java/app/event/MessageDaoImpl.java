/*
 * Reads and writes user_event_message rows through a Room database, mapping the id, board_id,
 * type, properties and status columns onto MessageEntity. The two queries bind their arguments,
 * read through a cursor and release the pooled statement in finally, with no explicit transaction.
 * insert and update each open their own transaction and delegate the SQL and argument order to
 * MessageInsertAdapter and MessageUpdateAdapter.
 */
package app.event;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import te.MessageEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDaoImpl implements MessageDao {
    public final RoomDatabase __db;

    // Both adapters are created once on the same database here and reuse their compiled statements
    // across calls.
    public final MessageInsertAdapter __insertionAdapterOfMessageEntity;

    public final MessageUpdateAdapter __updateAdapterOfMessageEntity;

    public MessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessageEntity = new MessageInsertAdapter(__db);
        new AtomicBoolean(false);
        this.__updateAdapterOfMessageEntity = new MessageUpdateAdapter(__db);
    }

    @Override
    public ArrayList<MessageEntity> findAllByStatus(final int status) {
        final String _sql = "SELECT * FROM user_event_message WHERE status = ? ORDER BY id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, status);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBoardId = CursorUtil.getColumnIndexOrThrow(_cursor, "board_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            // Presizes the list to the cursor's row count, so adding rows never grows it.
            final ArrayList<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                final String _tmpBoardId;
                // Nullable text columns are mapped to null rather than to an empty string.
                if (_cursor.isNull(_cursorIndexOfBoardId)) {
                    _tmpBoardId = null;
                } else {
                    _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                }
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final String _tmpProperties;
                if (_cursor.isNull(_cursorIndexOfProperties)) {
                    _tmpProperties = null;
                } else {
                    _tmpProperties = _cursor.getString(_cursorIndexOfProperties);
                }
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item = new MessageEntity(_tmpBoardId,_tmpType,_tmpProperties,_tmpStatus);
                // id is assigned after construction because the constructor takes only the other
                // four columns.
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MessageEntity findByBoardAndType(final String boardId, final String type) {
        final String _sql = "SELECT * FROM user_event_message WHERE board_id = ? AND type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (boardId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, boardId);
        }
        _argIndex = 2;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        // Room's check that this blocking read is not made inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBoardId = CursorUtil.getColumnIndexOrThrow(_cursor, "board_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final MessageEntity _result;
            if (_cursor.moveToFirst()) {
                final String _tmpBoardId;
                if (_cursor.isNull(_cursorIndexOfBoardId)) {
                    _tmpBoardId = null;
                } else {
                    _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                }
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final String _tmpProperties;
                if (_cursor.isNull(_cursorIndexOfProperties)) {
                    _tmpProperties = null;
                } else {
                    _tmpProperties = _cursor.getString(_cursorIndexOfProperties);
                }
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _result = new MessageEntity(_tmpBoardId,_tmpType,_tmpProperties,_tmpStatus);
                _result.id = _cursor.getLong(_cursorIndexOfId);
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
    public void insert(final MessageEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            __insertionAdapterOfMessageEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final MessageEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final MessageUpdateAdapter _adapter = this.__updateAdapterOfMessageEntity;
            // acquire hands out the adapter's shared statement; the finally returns it for the
            // next call even when bind or execute throws.
            final SupportSQLiteStatement _stmt = _adapter.acquire();
            try {
                _adapter.bind(_stmt, entity);
                _stmt.executeUpdateDelete();
            } finally {
                _adapter.release(_stmt);
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
