/*
 * Declares Room access to the Filter table: replacing inserts keyed on value, deletion of given
 * rows or all rows, and reads of one user's filters of one type, newest ts first, once or as
 * LiveData.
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
public interface FilterDao {

	/**
	 * Codes stored in the type column and passed as the type argument.
	 */
	int TYPE_CHANNEL = 1;
	int TYPE_ATTR = 2;
	int TYPE_TYPE = 3;

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(FilterEntity... entitys);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(List<FilterEntity> entitys);

	@Delete
	void deleteAll(List<FilterEntity> list);

	@Query("delete from Filter")
	void deleteAll();

	@Query("select * from Filter where userId=:userId and type=:type order by ts desc")
	List<FilterEntity> queryList(long userId, int type);

	@Query("select * from Filter where userId=:userId and type=:type order by ts desc")
	LiveData<List<FilterEntity>> queryLiveDataList(long userId, int type);
}
