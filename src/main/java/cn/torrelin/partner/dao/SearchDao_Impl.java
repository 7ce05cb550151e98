/*
 * Implements the search DAO against a RoomDatabase using the two statement adapters built in the
 * constructor. Each write runs inside its own transaction, so a batch is committed all together or
 * not at all. Each blocking read takes a pooled query, binds its arguments, runs it, copies every
 * row into a new SearchKeyEntity, then closes the cursor and releases the query. The LiveData read
 * defers running until observed and reruns whenever the Search table changes.
 */
package cn.torrelin.partner.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class SearchDao_Impl implements SearchDao {
    /**
     * Shared by the adapters and every query; all statements go through this one database.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SearchKeyEntity> __insertionAdapterOfSearchKeyEntity;
    private final EntityDeletionOrUpdateAdapter<SearchKeyEntity> __deletionAdapterOfSearchKeyEntity;

    public SearchDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchKeyEntity = new EntityInsertionAdapter<SearchKeyEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound searchKeyId of 0 into NULL, so SQLite assigns a fresh id
                // for an entity never saved; a nonzero id such as 5 instead replaces the existing
                // row 5 through OR REPLACE.
                return "INSERT OR REPLACE INTO `Search` (`searchKeyId`,`userId`,`searchValue`,`type`,`ts`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchKeyEntity value) {
                // Parameter positions are 1-based and follow the column list of the INSERT above.
                stmt.bindLong(1, value.searchKeyId);
                stmt.bindLong(2, value.userId);
                // A null searchValue is bound with bindNull rather than bindString, storing SQL
                // NULL.
                if (value.searchValue == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.searchValue);
                }
                stmt.bindLong(4, value.type);
                stmt.bindLong(5, value.ts);
            }
        };
        this.__deletionAdapterOfSearchKeyEntity = new EntityDeletionOrUpdateAdapter<SearchKeyEntity>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by searchKeyId alone, so an entity needs only its id set to be
                // deleted.
                return "DELETE FROM `Search` WHERE `searchKeyId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchKeyEntity value) {
                stmt.bindLong(1, value.searchKeyId);
            }
        };
    }

    @Override
    public void insert(SearchKeyEntity... keyEntities) {
        // Room's guard against running this blocking call inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // whole batch back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSearchKeyEntity.insert(keyEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(List<SearchKeyEntity> keyEntities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSearchKeyEntity.insert(keyEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<SearchKeyEntity> keyEntities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the delete once for each entity in the list; the affected-row count it returns
            // is discarded here.
            __deletionAdapterOfSearchKeyEntity.handleMultiple(keyEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SearchKeyEntity> queryList(long userId, int type) {
        final String _sql = "select * from Search where userId=? and type=? order by ts desc";
        // The argument count 2 must match the placeholders; the query object comes from a shared
        // pool and must be released afterwards.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        __db.assertNotSuspendingTransaction();
        // No cursor copy is made and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved once before the loop, and a missing column throws
            // instead of reading the wrong index.
            final int _cursorIndexOfSearchKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKeyId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfSearchValue = CursorUtil.getColumnIndexOrThrow(_cursor, "searchValue");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
            // Pre-sized to the row count; when nothing matches, the caller receives an empty list,
            // not null.
            final List<SearchKeyEntity> _result = new ArrayList<SearchKeyEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchKeyEntity _item;
                _item = new SearchKeyEntity();
                _item.searchKeyId = _cursor.getLong(_cursorIndexOfSearchKeyId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.searchValue = _cursor.getString(_cursorIndexOfSearchValue);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.ts = _cursor.getLong(_cursorIndexOfTs);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SearchKeyEntity> queryList(long userId, String searchValue) {
        final String _sql = "select * from Search where userId=? and searchValue=? order by ts desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        // A null searchValue binds NULL, and since "= NULL" is never true in SQL, that call
        // returns an empty list.
        if (searchValue == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, searchValue);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSearchKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKeyId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfSearchValue = CursorUtil.getColumnIndexOrThrow(_cursor, "searchValue");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
            final List<SearchKeyEntity> _result = new ArrayList<SearchKeyEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchKeyEntity _item;
                _item = new SearchKeyEntity();
                _item.searchKeyId = _cursor.getLong(_cursorIndexOfSearchKeyId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.searchValue = _cursor.getString(_cursorIndexOfSearchValue);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.ts = _cursor.getLong(_cursorIndexOfTs);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<SearchKeyEntity>> queryLiveDataList(long userId, int type) {
        final String _sql = "select * from Search where userId=? and type=? order by ts desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        // The callable runs when the LiveData is observed and again each time the Search table is
        // invalidated; false means it is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Search"}, false, new Callable<List<SearchKeyEntity>>() {
            @Override
            public List<SearchKeyEntity> call() throws Exception {
                // The same bound query is reused on every rerun, so its arguments stay fixed for
                // the life of this LiveData.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSearchKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKeyId");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfSearchValue = CursorUtil.getColumnIndexOrThrow(_cursor, "searchValue");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
                    final List<SearchKeyEntity> _result = new ArrayList<SearchKeyEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SearchKeyEntity _item;
                        _item = new SearchKeyEntity();
                        _item.searchKeyId = _cursor.getLong(_cursorIndexOfSearchKeyId);
                        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                        _item.searchValue = _cursor.getString(_cursorIndexOfSearchValue);
                        _item.type = _cursor.getInt(_cursorIndexOfType);
                        _item.ts = _cursor.getLong(_cursorIndexOfTs);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the query must stay alive for later reruns.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only once the callable itself is garbage-collected.
                _statement.release();
            }
        });
    }

    @Override
    public List<SearchKeyEntity> queryHistoryList(long userId) {
        // The literal type=1 matches TYPE_KEY, so this returns the same rows as queryList(userId,
        // TYPE_KEY).
        final String _sql = "select * from Search where userId=? and type=1 order by ts desc";
        // Only userId is bound, so the count here is 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSearchKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKeyId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfSearchValue = CursorUtil.getColumnIndexOrThrow(_cursor, "searchValue");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
            final List<SearchKeyEntity> _result = new ArrayList<SearchKeyEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchKeyEntity _item;
                _item = new SearchKeyEntity();
                _item.searchKeyId = _cursor.getLong(_cursorIndexOfSearchKeyId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.searchValue = _cursor.getString(_cursorIndexOfSearchValue);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.ts = _cursor.getLong(_cursorIndexOfTs);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SearchKeyEntity> queryNoticeHistoryList(long userId) {
        // The literal type=2 matches TYPE_NOTICE_KEY, which makes this queryList(userId,
        // TYPE_NOTICE_KEY) with the type fixed in the SQL.
        final String _sql = "select * from Search where userId=? and type=2 order by ts desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSearchKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKeyId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfSearchValue = CursorUtil.getColumnIndexOrThrow(_cursor, "searchValue");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
            final List<SearchKeyEntity> _result = new ArrayList<SearchKeyEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchKeyEntity _item;
                _item = new SearchKeyEntity();
                _item.searchKeyId = _cursor.getLong(_cursorIndexOfSearchKeyId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.searchValue = _cursor.getString(_cursorIndexOfSearchValue);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.ts = _cursor.getLong(_cursorIndexOfTs);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
