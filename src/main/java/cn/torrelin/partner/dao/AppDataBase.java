/*
 * Room database, schema version 1, over the filter, search key, note and cache entities, with one
 * DAO each; no schema file is exported.
 */
package cn.torrelin.partner.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Changing an entity requires a new version number and a migration.
 */
@Database(entities = {FilterEntity.class, SearchKeyEntity.class, NoteEntity.class, CacheEntity.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    public abstract SearchDao searchDao();

    public abstract FilterDao filterDao();

    public abstract CacheDao cacheDao();

    public abstract NoteDao noteDao();
}
