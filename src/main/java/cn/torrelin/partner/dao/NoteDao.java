/*
 * Declares Room access to the Note table, each query scoped to one userId: replacing inserts,
 * deletion of given rows, reads in pages of 8, an observable count of unread notices, and marking
 * notices read.
 */
package cn.torrelin.partner.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NoteDao {

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(NoteEntity... entitys);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(List<NoteEntity> entitys);

	@Delete
	void deleteAll(List<NoteEntity> list);

	@Query("select * from Note where userId=:userId and notice=1 order by ts desc")
	List<NoteEntity> queryNoticeHistoryList(long userId);

	@Query("select * from Note where userId=:userId order by ts desc limit 8")
	LiveData<List<NoteEntity>> queryLiveDataList(long userId);

	/**
	 * ids holds notes already loaded; they are excluded, so each emission gives up to 8 further
	 * rows, newest first.
	 */
	@Query("select * from Note where userId=:userId and id not in (:ids) order by ts desc limit 8")
	LiveData<List<NoteEntity>> queryLiveDataList(long userId, List<Long> ids);

	/**
	 * Same exclusion but oldest first, with id breaking ties between equal ts.
	 */
	@Query("select * from Note where userId=:userId and id not in (:ids) order by ts asc,id asc limit 8")
	LiveData<List<NoteEntity>> queryLiveDataListMore(long userId, List<Long> ids);

	/**
	 * limit 8,250 skips the 8 newest rows, the ones queryLiveDataList(userId) returns, and reads
	 * up to the next 250.
	 */
	@Query("select * from Note where userId=:userId order by ts desc limit 8,250")
	List<NoteEntity> queryList(long userId);

	@Query("select * from Note where userId=:userId order by ts desc limit 50")
	List<NoteEntity> queryHistoryList(long userId);

	@Query("select count(*) from Note where userId=:userId and `read`=0 and notice=1")
	LiveData<Integer> queryCount(long userId);

	/**
	 * With noteId 100, every unread notice of the user with id up to 100 becomes read, which
	 * lowers what queryCount reports.
	 */
	@Query("update Note set `read`=1 where `read`=0 and notice=1 and userId=:userId and id<=:noteId")
	void update(long userId, long noteId);
}
