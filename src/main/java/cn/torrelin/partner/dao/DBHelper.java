/*
 * Holds one process-wide Room database, cache2.db, opened on the application context, and hands
 * out its four DAOs for search keys, filters, cache entries and notes. Callers go through
 * getInstance, which builds the helper lazily under a class lock, and every DAO then comes from
 * that single AppDataBase. A static routine copies the database file to external storage and logs
 * the outcome.
 */
package cn.torrelin.partner.dao;

import android.content.Context;
import android.os.Environment;

import androidx.room.Room;

import cn.torrelin.partner.app.PartnerApp;

import com.biz.util.FileUtil;
import com.biz.util.LogUtil;

import java.io.File;

public class DBHelper {

	/**
	 * Base name shared by the Room builder and the copy routine; both append .db, so the file on
	 * disk is cache2.db.
	 */
	public static final String DB_NAME = "cache2";

	public static final int DB_VERSION = 1;

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built helper to
	 * other threads.
	 */
	private static volatile DBHelper mDBHelper;
	private AppDataBase mAppDataBase;

	public DBHelper() {
		mAppDataBase = Room.databaseBuilder(PartnerApp.getApplication(), AppDataBase.class, DB_NAME + ".db").build();
	}

	public AppDataBase getAppDataBase() {
		return mAppDataBase;
	}

	/**
	 * The outer null check skips the lock once the helper exists; the inner check stops two
	 * threads that both saw null from building two databases.
	 */
	public static DBHelper getInstance() {
		if (mDBHelper == null) {
			synchronized (DBHelper.class) {
				if (mDBHelper == null) {
					mDBHelper = new DBHelper();
				}
			}
		}
		return mDBHelper;
	}

	//SearchKeyEntity---------------------------------------------------------------------------------------------------
	public SearchDao getSearchKeyDao() {
		return mAppDataBase.searchDao();
	}

	//FilterEntity--------------------------------------------------------------------------------------------------
	public FilterDao getFilterDao() {
		return mAppDataBase.filterDao();
	}

	//CacheEntity-----------------------------------------------------------------------------------------------------------------
	public CacheDao getCacheDao() {
		return mAppDataBase.cacheDao();
	}

	//NoteEntity------------------------------------------------------------------------------------------------------------------
	public NoteDao getNoteDao() {
		return mAppDataBase.noteDao();
	}

	// 数据库导入SD卡中。
	public static void copyDataBaseToSD(Context context) {
		//如果不存在SD卡，就不需要执行拷贝操作了。
		if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			return;
		}
		// getDatabasePath(DB_NAME) ends in cache2, so appending .db gives the same file name that
		// Room.databaseBuilder was given.
		File databaseFile = new File(context.getDatabasePath(DB_NAME) + ".db");
		File toFile = new File(android.os.Environment.getExternalStorageDirectory(), DB_NAME + ".db");
		LogUtil.print("db exists " + databaseFile.exists());
		// A false result from the copy is only logged; the caller is not told.
		if (FileUtil.copyChannelFile(databaseFile + "", toFile + "")) {
			LogUtil.print("copy db is ok:" + toFile);
		} else {
			LogUtil.print("copy dataBase to SD error.");
		}
	}
}
