/*
 * Implements FilterDao on top of a RoomDatabase. The constructor prepares three reusable
 * statements: a replacing insert, a delete by value and a delete of every row. Each write method
 * runs one of them inside its own transaction, marked successful only if the statement finishes.
 * Both reads bind userId and type into the same select and map each cursor row to a FilterEntity;
 * queryList runs at once, while queryLiveDataList hands the mapping to Room's invalidation tracker
 * so it reruns whenever the Filter table changes.
 */
package cn.torrelin.partner.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FilterDao_Impl implements FilterDao {
  private final RoomDatabase __db;

  // Binds the six columns in the order of the INSERT column list; OR REPLACE means a row whose
  // value key already exists is overwritten, not rejected.
  private final EntityInsertionAdapter<FilterEntity> __insertionAdapterOfFilterEntity;

  private final EntityDeletionOrUpdateAdapter<FilterEntity> __deletionAdapterOfFilterEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FilterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFilterEntity = new EntityInsertionAdapter<FilterEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Filter` (`value`,`name`,`orders`,`type`,`userId`,`ts`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterEntity value) {
        // Nullable text columns branch to bindNull, because SQLite bindings take null only through
        // bindNull.
        if (value.value == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.value);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // Placeholders are 1-based: orders is third in the column list, so it binds at index 3.
        stmt.bindLong(3, value.orders);
        stmt.bindLong(4, value.type);
        stmt.bindLong(5, value.userId);
        stmt.bindLong(6, value.ts);
      }
    };
    // Deletes match only on the primary key value; every other field of the passed entities is
    // ignored.
    this.__deletionAdapterOfFilterEntity = new EntityDeletionOrUpdateAdapter<FilterEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Filter` WHERE `value` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterEntity value) {
        if (value.value == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.value);
        }
      }
    };
    // Lets repeated deleteAll calls reuse one compiled statement; each acquire must be paired with
    // a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Filter";
        return _query;
      }
    };
  }

  @Override
  public void insert(FilterEntity... entitys) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole batch: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls every row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilterEntity.insert(entitys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<FilterEntity> entitys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilterEntity.insert(entitys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<FilterEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the delete once per entity in the list, all inside this transaction.
      __deletionAdapterOfFilterEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so it returns
    // for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<FilterEntity> queryList(long userId, int type) {
    final String _sql = "select * from Filter where userId=? and type=? order by ts desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Two slots: userId at 1 and type at 2, matching the order of the ? marks in the SQL.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once before the loop, so mapping does not depend on the
      // column order of select *; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "orders");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      // Sized from getCount; no matching rows gives an empty list, never null.
      final List<FilterEntity> _result = new ArrayList<FilterEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item1;
        _item1 = _cursor.getString(_cursorIndexOfValue);
        final String _item2;
        _item2 = _cursor.getString(_cursorIndexOfName);
        // value and name go through the two-argument constructor, the other columns are assigned
        // to public fields afterwards, and isSelected stays false.
        final FilterEntity _item = new FilterEntity(_item1,_item2);
        _item.orders = _cursor.getInt(_cursorIndexOfOrders);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.ts = _cursor.getLong(_cursorIndexOfTs);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally hands both back even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<FilterEntity>> queryLiveDataList(long userId, int type) {
    final String _sql = "select * from Filter where userId=? and type=? order by ts desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    // The Callable reruns whenever the Filter table is invalidated while the LiveData is observed;
    // false runs it outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Filter"}, false, new Callable<List<FilterEntity>>() {
      @Override
      public List<FilterEntity> call() throws Exception {
        // The statement bound above is reused on every rerun, so only the cursor is closed here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "orders");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final List<FilterEntity> _result = new ArrayList<FilterEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item1;
            _item1 = _cursor.getString(_cursorIndexOfValue);
            final String _item2;
            _item2 = _cursor.getString(_cursorIndexOfName);
            final FilterEntity _item = new FilterEntity(_item1,_item2);
            _item.orders = _cursor.getInt(_cursorIndexOfOrders);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _item.userId = _cursor.getLong(_cursorIndexOfUserId);
            _item.ts = _cursor.getLong(_cursorIndexOfTs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
