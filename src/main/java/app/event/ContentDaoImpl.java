/*
 * Reads and writes user_event_content rows through a Room database, turning cursor rows into
 * ContentEntity objects. findByBoardAndChannel runs two queries inside one transaction. The first
 * query gathers every source_id. The private relation loader then fills a LongSparseArray of
 * ContentItem lists from user_event_source, and the first content row is paired with its list in a
 * ContentList. findBySource reads one entity without touching the source table, and insert passes
 * the entity to ContentInsertAdapter inside its own transaction.
 */
package app.event;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.RoomSQLiteQuery;

import g8.ContentList;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;

import androidx.collection.LongSparseArray;
import androidx.room.util.StringUtil;

import sandbox.art.sandbox.api.models.SourceModel;

import te.ContentEntity;
import te.ContentItem;
import te.SourceModelConverter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDaoImpl implements ContentDao {
    public final RoomDatabase __db;

    public final ContentInsertAdapter __insertionAdapterOfContentEntity;

    public ContentDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContentEntity = new ContentInsertAdapter(__db);
    }

    @Override
    public ContentList findByBoardAndChannel(final int channel, final String boardId) {
        final String _sql = "SELECT * FROM user_event_content WHERE board_id = ? AND channel = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (boardId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, boardId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, channel);
        // Room's check that this blocking call is not made inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        // The content query and the relation query share one transaction, so the source rows read
        // second belong to the same database state as the content rows read first.
        this.__db.beginTransaction();
        try {
            final Cursor _extmpcursor = DBUtil.query(__db, _statement, true);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_extmpcursor, "id");
                final int _cursorIndexOfBoardId = CursorUtil.getColumnIndexOrThrow(_extmpcursor, "board_id");
                final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_extmpcursor, "channel");
                final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_extmpcursor, "source_id");
                // Keys are source_id values, each mapped to a list that starts empty and is filled
                // by the relation loader; rows sharing a source_id share one list.
                final LongSparseArray<ArrayList<ContentItem>> _mapCorItemsBySourceId = new LongSparseArray<>();
                while (_extmpcursor.moveToNext()) {
                    if (!_extmpcursor.isNull(_cursorIndexOfSourceId)) {
                        final long _tmpKey = _extmpcursor.getLong(_cursorIndexOfSourceId);
                        ArrayList<ContentItem> _tmpCorItemsCollection = _mapCorItemsBySourceId.get(_tmpKey, null);
                        if (_tmpCorItemsCollection == null) {
                            _tmpCorItemsCollection = new ArrayList<ContentItem>();
                            _mapCorItemsBySourceId.put(_tmpKey, _tmpCorItemsCollection);
                        }
                    }
                }
                _extmpcursor.moveToPosition(-1);
                // Runs the second query against user_event_source; afterwards each list in the map
                // holds the items whose id equals its key.
                __fetchRelationshipuserEventsrcAsandboxArtSandboxApiModelsSourceModel(_mapCorItemsBySourceId);
                final ContentList _result;
                // Only the first matching row becomes the result, even though keys were gathered
                // from every row; with no rows the method returns null.
                if (_extmpcursor.moveToFirst()) {
                    final ContentEntity _tmpCorEntity;
                    // The entity is left null only when id, board_id, channel and source_id are
                    // all NULL; any non-null column yields a full entity.
                    if ((_extmpcursor.isNull(_cursorIndexOfId) && _extmpcursor.isNull(_cursorIndexOfBoardId) && _extmpcursor.isNull(_cursorIndexOfChannel) && _extmpcursor.isNull(_cursorIndexOfSourceId))) {
                        _tmpCorEntity = null;
                    } else {
                        final String _tmpBoardId;
                        if (_extmpcursor.isNull(_cursorIndexOfBoardId)) {
                            _tmpBoardId = null;
                        } else {
                            _tmpBoardId = _extmpcursor.getString(_cursorIndexOfBoardId);
                        }
                        final int _tmpChannel;
                        _tmpChannel = _extmpcursor.getInt(_cursorIndexOfChannel);
                        final long _tmpSourceId;
                        _tmpSourceId = _extmpcursor.getLong(_cursorIndexOfSourceId);
                        _tmpCorEntity = new ContentEntity(_tmpBoardId,_tmpChannel,_tmpSourceId);
                        _tmpCorEntity.id = _extmpcursor.getLong(_cursorIndexOfId);
                    }
                    ArrayList<ContentItem> _tmpCorItemsCollection_1 = null;
                    if (!_extmpcursor.isNull(_cursorIndexOfSourceId)) {
                        final long _tmpKey_1 = _extmpcursor.getLong(_cursorIndexOfSourceId);
                        _tmpCorItemsCollection_1 = _mapCorItemsBySourceId.get(_tmpKey_1, null);
                    }
                    // A row whose source_id is NULL, or whose source has no user_event_source row,
                    // gets an empty list rather than null, so items can be iterated without a null
                    // check.
                    if (_tmpCorItemsCollection_1 == null) {
                        _tmpCorItemsCollection_1 = new ArrayList<ContentItem>();
                    }
                    _result = new ContentList();
                    _result.content = _tmpCorEntity;
                    _result.items = _tmpCorItemsCollection_1;
                } else {
                    _result = null;
                }
                // Marks the transaction successful; the outer finally's endTransaction then
                // commits, while an exception thrown before this line makes it roll back.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _extmpcursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final ContentEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            __insertionAdapterOfContentEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ContentEntity findBySource(final String boardId, final int channel, final long sourceId) {
        final String _sql = "SELECT * FROM user_event_content WHERE board_id = ? AND channel = ? AND source_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (boardId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, boardId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, channel);
        _argIndex = 3;
        _statement.bindLong(_argIndex, sourceId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBoardId = CursorUtil.getColumnIndexOrThrow(_cursor, "board_id");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_id");
            final ContentEntity _result;
            if (_cursor.moveToFirst()) {
                final String _tmpBoardId;
                if (_cursor.isNull(_cursorIndexOfBoardId)) {
                    _tmpBoardId = null;
                } else {
                    _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                }
                final int _tmpChannel;
                _tmpChannel = _cursor.getInt(_cursorIndexOfChannel);
                final long _tmpSourceId;
                _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
                _result = new ContentEntity(_tmpBoardId,_tmpChannel,_tmpSourceId);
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

    // Fills, in place, each list in _map with the user_event_source rows whose id equals the
    // list's key, decoding the src column from JSON. The caller reads the results from the same
    // lists it passed in, and keys with no source row keep an empty list.
    public final void __fetchRelationshipuserEventsrcAsandboxArtSandboxApiModelsSourceModel(
            final LongSparseArray<ArrayList<ContentItem>> _map) {
        // An empty map needs no query and leaves nothing to fill.
        if (_map.size() == 0) {
            return;
        }
        // SQLite's bound-parameter limit has long defaulted to 999, so larger key sets are split
        // into recursive calls. For example, 2500 keys are sent as batches of 999, 999 and 502.
        if (_map.size() > 999) {
            // Query in batches of at most 999 keys.
            LongSparseArray<ArrayList<ContentItem>> _tmpInnerMap = new LongSparseArray<ArrayList<ContentItem>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // The batch map holds the same list objects as _map, so items added during the
                // recursive call land in the caller's lists.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    __fetchRelationshipuserEventsrcAsandboxArtSandboxApiModelsSourceModel(_tmpInnerMap);
                    _tmpInnerMap = new LongSparseArray<ArrayList<ContentItem>>(999);
                    _tmpIndex = 0;
                }
            }
            // Sends the last partial batch; when the key count is an exact multiple of 999,
            // _tmpIndex is 0 here and nothing remains.
            if (_tmpIndex > 0) {
                __fetchRelationshipuserEventsrcAsandboxArtSandboxApiModelsSourceModel(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `id`,`src` FROM `user_event_source` WHERE `id` IN (");
        final int _inputSize = _map.size();
        // Writes one placeholder per key, comma separated, so three keys give IN (?,?,?) and the
        // statement takes exactly _inputSize arguments.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
        int _argIndex = 1;
        for (int _i = 0; _i < _map.size(); _i ++) {
            _stmt.bindLong(_argIndex, _map.keyAt(_i));
            _argIndex ++;
        }
        final Cursor _cursor = DBUtil.query(__db, _stmt, false);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            // These fixed indexes match the column order of the SELECT `id`,`src` built above;
            // changing that order means changing them too.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfSrc = 1;
            while(_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                    // A row is attached only if its id is a key in this map, so a batch call fills
                    // only its own keys' lists.
                    final ArrayList<ContentItem> _tmpCorItemsCollection = _map.get(_tmpKey, null);
                    if (_tmpCorItemsCollection != null) {
                        final ContentItem _item;
                        _item = new ContentItem();
                        _item.id = _cursor.getLong(_cursorIndexOfId);
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfSrc)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfSrc);
                        }
                        // src is JSON text decoded with the Gson instance and type from
                        // SourceModelConverter, the same pair SourceInsertAdapter uses to encode
                        // it.
                        _item.src = (SourceModel) SourceModelConverter.gson.fromJson(_tmp, SourceModelConverter.type);
                        _tmpCorItemsCollection.add(_item);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
