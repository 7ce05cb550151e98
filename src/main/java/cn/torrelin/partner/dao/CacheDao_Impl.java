/*
 * Runs CacheDao against the Cache table through Room. insert and delete each wrap one statement in
 * a transaction that commits only when the statement succeeds. queryList binds both filters, reads
 * at most one row and maps it to a CacheEntity. The insert and delete statements are built once in
 * the constructor and reused by every call.
 */
package cn.torrelin.partner.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDao_Impl implements CacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CacheEntity> __insertionAdapterOfCacheEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public CacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds each CacheEntity field to its placeholder in the column order of the INSERT below.
    this.__insertionAdapterOfCacheEntity = new EntityInsertionAdapter<CacheEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new CacheEntity, whose id defaults to 0, gets a
        // fresh id from SQLite. A nonzero id replaces the row that already has that id.
        return "INSERT OR REPLACE INTO `Cache` (`id`,`userId`,`name`,`json`,`ts`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheEntity value) {
        stmt.bindLong(1, value.id);
        // A null userId is stored as NULL. Such a row can never match queryList, because userId =
        // NULL is never true in SQL.
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.userId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.json == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.json);
        }
        stmt.bindLong(5, value.ts);
      }
    };
    // One compiled delete is shared across calls: acquire hands it out and release returns it.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Cache where name=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CacheEntity entity) {
    __db.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful, endTransaction rolls back, so a failed insert leaves the
    // table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCacheEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // delete(null) binds NULL, and name = NULL matches no row, so nothing is removed.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    __db.beginTransaction();
    try {
      // Every row with this name goes, whatever its userId.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public CacheEntity queryList(final Long userId, final String name) {
    final String _sql = "select * from Cache where userId=? and name=? order by ts desc limit 1";
    // Taken from Room's pool with room for 2 arguments, and handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final CacheEntity _result;
      // An empty result returns null. Otherwise only the first row, the one with the highest ts,
      // is mapped, because the query orders by ts desc and stops after 1 row.
      if(_cursor.moveToFirst()) {
        _result = new CacheEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        // userId is nullable, so a NULL column must stay null rather than be read as 0 by getLong.
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.json = _cursor.getString(_cursorIndexOfJson);
        _result.ts = _cursor.getLong(_cursorIndexOfTs);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
