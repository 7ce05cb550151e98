/*
 * Maps NoteDao calls onto SQL over the note table through Room. Every write runs inside a
 * transaction that commits only when it succeeds. Each read first builds a RoomSQLiteQuery with
 * __byUser or __notIn. __query then runs it once and releases it. __liveData instead wraps it in a
 * LiveData that reruns __read on the same statement whenever the note table changes, and releases
 * it only in finalize. Both paths end in __read, which turns every row into a NoteEntity.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room access for the note table; the list queries share one cursor reader.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDao_Impl implements NoteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NoteEntity> __insertionAdapterOfNoteEntity;

  private final EntityDeletionOrUpdateAdapter<NoteEntity> __deletionAdapterOfNoteEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteEntity = new EntityInsertionAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound as given: a null id lets SQLite assign one, and an existing id replaces
        // that row's columns, including read.
        return "INSERT OR REPLACE INTO `note` (`id`,`title`,`flag`,`digest`,`createTime`,`stick`,`content`,`mark`,`ts`,`read`,`notice`,`userId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        // flag, ts, read and notice are primitives and always bound. The nullable boxed fields
        // bind NULL instead.
        stmt.bindLong(3, value.flag);
        if (value.digest == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.digest);
        }
        if (value.createTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.createTime);
        }
        if (value.stick == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.stick);
        }
        if (value.content == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.content);
        }
        if (value.mark == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.mark);
        }
        stmt.bindLong(9, value.ts);
        stmt.bindLong(10, value.read);
        stmt.bindLong(11, value.notice);
        if (value.userId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.userId);
        }
      }
    };
    this.__deletionAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // The delete matches on both id and userId. If either is null it binds NULL, which matches
        // nothing, so that entity deletes no row.
        return "DELETE FROM `note` WHERE `id` = ? AND `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.userId);
        }
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Note and note name the same table, since SQLite ignores case in table names. For
        // example, with noteId 40 this marks the unread notices 12 and 40 of the user as read, but
        // not 41.
        final String _query = "update Note set `read`=1 where `read`=0 and notice=1 and userId=? and id<=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final NoteEntity... entitys) {
    __db.assertNotSuspendingTransaction();
    // The whole batch shares one transaction: if any row fails, none of them is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNoteEntity.insert(entitys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<NoteEntity> entitys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNoteEntity.insert(entitys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<NoteEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the bound delete once for each entity in the list, all inside this transaction.
      __deletionAdapterOfNoteEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final long userId, final long noteId) {
    __db.assertNotSuspendingTransaction();
    // The shared update statement is rebound on every call and handed back in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, noteId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public List<NoteEntity> queryNoticeHistoryList(final long userId) {
    // Returns every notice of the user, newest first, with no limit.
    return __query(__byUser("select * from Note where userId=? and notice=1 order by ts desc", userId));
  }

  @Override
  public LiveData<List<NoteEntity>> queryLiveDataList(final long userId) {
    // Returns the user's 8 newest notes and re-emits them after each change to note.
    return __liveData(__byUser("select * from Note where userId=? order by ts desc limit 8", userId));
  }

  @Override
  public LiveData<List<NoteEntity>> queryLiveDataList(final long userId, final List<Long> ids) {
    // Returns the 8 newest notes whose ids are not in ids. SQLite accepts an empty list, so with
    // no ids this is the same as the 8 newest.
    return __liveData(__notIn(userId, ids, ") order by ts desc limit 8"));
  }

  @Override
  public LiveData<List<NoteEntity>> queryLiveDataListMore(final long userId, final List<Long> ids) {
    // Oldest first, with id breaking ties in ts, so notes sharing a timestamp keep a fixed order.
    return __liveData(__notIn(userId, ids, ") order by ts asc,id asc limit 8"));
  }

  @Override
  public List<NoteEntity> queryList(final long userId) {
    // Skips the newest 8 and returns up to 250 more. For example, with 300 notes it returns the
    // 9th to the 258th, the rows after those in queryLiveDataList(userId).
    return __query(__byUser("select * from Note where userId=? order by ts desc limit 8,250", userId));
  }

  @Override
  public List<NoteEntity> queryHistoryList(final long userId) {
    // Returns the user's 50 newest notes.
    return __query(__byUser("select * from Note where userId=? order by ts desc limit 50", userId));
  }

  @Override
  public LiveData<Integer> queryCount(final long userId) {
    // Counts the user's unread notices. This is the set that update(userId, noteId) shrinks.
    final RoomSQLiteQuery _statement = __byUser("select count(*) from Note where userId=? and `read`=0 and notice=1", userId);
    // The count is recomputed on every change to the note table. false means the query does not
    // run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this callable is collected, because every invalidation
      // reruns the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Takes a pooled statement with one argument and binds userId to it. The caller must release it.
  private static RoomSQLiteQuery __byUser(final String _sql, final long userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, userId);
    return _statement;
  }

  // Builds one placeholder per id. For ids [3, 7] the SQL is "...id not in (?,?) order by ...",
  // with userId at 1, 3 at 2 and 7 at 3. _end must close the parenthesis.
  private static RoomSQLiteQuery __notIn(final long userId, final List<Long> ids, final String _end) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from Note where userId=? and id not in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(_end);
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 1 + _inputSize);
    _statement.bindLong(1, userId);
    int _argIndex = 2;
    for (Long _item : ids) {
      // A null id binds NULL. With NOT IN, a NULL in the list makes the condition never true, so
      // the query returns no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return _statement;
  }

  // One-shot read. The statement goes back to the pool even when reading throws.
  private List<NoteEntity> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    try {
      return __read(_statement);
    } finally {
      _statement.release();
    }
  }

  // The statement is owned by the callable: it is rerun on each invalidation and released in
  // finalize.
  private LiveData<List<NoteEntity>> __liveData(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<NoteEntity>>() {
      @Override
      public List<NoteEntity> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up each column index once by name and throws if a column is missing. It closes the
  // cursor but leaves releasing the statement to the caller.
  private List<NoteEntity> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfStick = CursorUtil.getColumnIndexOrThrow(_cursor, "stick");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfMark = CursorUtil.getColumnIndexOrThrow(_cursor, "mark");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "notice");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // The list is sized to the row count up front.
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        _item = new NoteEntity();
        // The boxed fields check isNull so that NULL stays null. The primitive ones read NULL as
        // 0.
        _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.flag = _cursor.getInt(_cursorIndexOfFlag);
        _item.digest = _cursor.getString(_cursorIndexOfDigest);
        _item.createTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.stick = _cursor.isNull(_cursorIndexOfStick) ? null : _cursor.getInt(_cursorIndexOfStick);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.mark = _cursor.isNull(_cursorIndexOfMark) ? null : _cursor.getInt(_cursorIndexOfMark);
        _item.ts = _cursor.getLong(_cursorIndexOfTs);
        _item.read = _cursor.getInt(_cursorIndexOfRead);
        _item.notice = _cursor.getInt(_cursorIndexOfNotice);
        _item.userId = _cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getLong(_cursorIndexOfUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
