/*
 * Room access to cached JSON snapshots. Rows are written whole, read back as the newest row per
 * user and name, and cleared per name.
 */
package cn.torrelin.partner.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface CacheDao {
    /**
     * REPLACE overwrites a row with the same key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CacheEntity entity);

    /**
     * The newest row of userId under name, or null.
     */
    @Query("select * from Cache where userId=:userId and name=:name order by ts desc limit 1")
    CacheEntity queryList(Long userId, String name);

    @Query("delete from Cache where name=:name")
    void delete(String name);
}
