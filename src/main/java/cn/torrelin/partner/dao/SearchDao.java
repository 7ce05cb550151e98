/*
 * Declares the Room reads and writes on the Search table, with every read scoped to one user and
 * ordered newest first by ts. Callers choose between blocking lists and an observable LiveData
 * list. The two type constants name the kinds of stored search, and the two history queries
 * hard-code those same values.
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
public interface SearchDao {
    /**
     * Value stored in the type column for plain search keys; queryHistoryList filters on the same
     * literal 1.
     */
    int TYPE_KEY = 1;
    int TYPE_NOTICE_KEY = 2;

    /**
     * REPLACE overwrites a row whose primary key already exists instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SearchKeyEntity... keyEntities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<SearchKeyEntity> keyEntities);

    @Delete
    void deleteAll(List<SearchKeyEntity> keyEntities);

    @Query("select * from Search where userId=:userId and type=:type order by ts desc")
    List<SearchKeyEntity> queryList(long userId,int type);

    @Query("select * from Search where userId=:userId and searchValue=:searchValue order by ts desc")
    List<SearchKeyEntity> queryList(long userId, String searchValue);

    @Query("select * from Search where userId=:userId and type=:type order by ts desc")
    LiveData<List<SearchKeyEntity>> queryLiveDataList(long userId, int type);

    @Query("select * from Search where userId=:userId and type=1 order by ts desc")
    List<SearchKeyEntity> queryHistoryList(long userId);

    @Query("select * from Search where userId=:userId and type=2 order by ts desc")
    List<SearchKeyEntity> queryNoticeHistoryList(long userId);
}
