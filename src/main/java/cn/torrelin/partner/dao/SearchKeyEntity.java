package cn.torrelin.partner.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Search")
public class SearchKeyEntity {
    /**
     * At 0, insert assigns a new id; a nonzero value replaces that row.
     */
    @PrimaryKey(autoGenerate = true)
    public long searchKeyId;

    public String searchValue;

    public long ts;

    public long userId;

    /*
    type=1为搜索key,type=2为通知搜索
     */
    public int type = SearchDao.TYPE_KEY;

}
