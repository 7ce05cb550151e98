/*
 * Reads saved search keys: loadHistory returns the DAO's LiveData list for a user id and type, and
 * Singleton builds the repository from DBHelper's shared searchKeyDao.
 */
package cn.torrelin.partner.repository

import androidx.lifecycle.LiveData
import cn.torrelin.partner.dao.DBHelper
import cn.torrelin.partner.dao.SearchDao
import cn.torrelin.partner.dao.SearchKeyEntity

class HistoryRepository(private val searchDao: SearchDao) {

    object Singleton {
        val historyRepository: HistoryRepository = HistoryRepository(DBHelper.getInstance().searchKeyDao)
    }

    fun loadHistory(userId: Long, type: Int): LiveData<List<SearchKeyEntity>> {
        return searchDao.queryLiveDataList(userId, type)
    }

}
