/*
 * Holds one signed-in user's search keys for a single type. searchKeyEntity carries the current
 * user and type, and history switchMaps each new value of it to the repository's loadHistory
 * query. Any post to it therefore reloads the list. setType must post first, because saveHistory
 * and clearAll read searchKeyEntity.value!!. Database work runs on the diskIO executor, which is
 * why updates go out through postValue.
 */
package cn.torrelin.partner.ui.search

import android.app.Application

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.dao.DBHelper
import cn.torrelin.partner.dao.SearchKeyEntity
import cn.torrelin.partner.repository.HistoryRepository
import cn.torrelin.partner.util.UserCache

import com.biz.base.BaseViewModel
import com.biz.util.Lists

class SearchViewModel(application: Application) : BaseViewModel(application)
{
    private val historyRepository = HistoryRepository.Singleton.historyRepository
    private val userId: Long
    val searchKeyEntity: MutableLiveData<SearchKeyEntity>
    val history: LiveData<List<SearchKeyEntity>>

    init
    {
        // Needs a signed-in user when the view model is built; a null userInfo throws here.
        userId = UserCache.Singleton.userCache.userInfo!!.id
        searchKeyEntity = MutableLiveData()
        // Each new entity swaps in a fresh loadHistory source and drops the previous one.
        history = Transformations.switchMap<SearchKeyEntity, List<SearchKeyEntity>>(searchKeyEntity, object : Function<SearchKeyEntity, LiveData<List<SearchKeyEntity>>>
        {
            override fun apply(entity: SearchKeyEntity): LiveData<List<SearchKeyEntity>>
            {
                return historyRepository.loadHistory(entity.userId, entity.type)
            }

        })
    }

    /**
     * The entity carries only the user and the type. Using postValue lets clearAll call this from
     * the disk thread.
     */
    fun setType(type: Int)
    {
        val entity = SearchKeyEntity();
        entity.userId = userId
        entity.type = type
        searchKeyEntity.postValue(entity)
    }

    /**
     * Runs on the disk thread. For example, " abc " becomes "abc". If no row of this type matches,
     * a new row with the current time is inserted. Otherwise the first match gets a new ts and is
     * written back through insert. Either way the entity is posted before the write.
     */
    fun saveHistory(key: String)
    {
        AppExecutors.Singleton.appExecutors.diskIO().execute(object : Runnable
        {
            override fun run()
            {
                // Matches on the trimmed key under the current type, so surrounding spaces never
                // create a second row and each type keeps its own.
                var list = DBHelper.getInstance().searchKeyDao.queryList(userId, key.trim()).filter { it.type == searchKeyEntity.value!!.type }
                if (Lists.isEmpty(list))
                {
                    val newSearchKeyEntity = SearchKeyEntity()
                    newSearchKeyEntity.searchValue = key.trim()
                    newSearchKeyEntity.userId = searchKeyEntity.value!!.userId
                    newSearchKeyEntity.type = searchKeyEntity.value!!.type
                    newSearchKeyEntity.ts = System.currentTimeMillis()
                    searchKeyEntity.postValue(newSearchKeyEntity)
                    DBHelper.getInstance().searchKeyDao.insert(newSearchKeyEntity)
                }
                else
                {
                    val find = list[0]
                    find.ts = System.currentTimeMillis()
                    searchKeyEntity.postValue(find)
                    DBHelper.getInstance().searchKeyDao.insert(find)
                }
            }
        })
    }

    /**
     * Deletes exactly the given rows, then reposts the current type to reload the list. An empty
     * result makes the fragment clear the adapter and hide line1.
     */
    fun clearAll(list: List<SearchKeyEntity>)
    {
        AppExecutors.Singleton.appExecutors.diskIO().execute(object : Runnable
        {
            override fun run()
            {
                DBHelper.getInstance().searchKeyDao.deleteAll(list)
                setType(searchKeyEntity.value!!.type)
            }
        })
    }
}
