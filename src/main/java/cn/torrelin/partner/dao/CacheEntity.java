package cn.torrelin.partner.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A JSON snapshot kept per user under a name ("init", "homeChart").
 */
@Entity(tableName = "Cache")
public class CacheEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public Long userId;
    public String name;
    public String json;
    public long ts;
}
