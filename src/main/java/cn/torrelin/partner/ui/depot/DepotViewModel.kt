/*
 * Exposes two depot lists from the shared repository, and each is fetched when its trigger
 * LiveData gets a non-null value. The company list is requested at construction, because init
 * calls get.
 */
package cn.torrelin.partner.ui.depot

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.torrelin.partner.model.DepotEntity
import cn.torrelin.partner.repository.DataRepository
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class DepotViewModel(application: Application) : BaseViewModel(application) {

    private val dataRepository = DataRepository.Singleton.dataRepository

    val depots = MutableLiveData<List<DepotEntity>>()
    var isSingle = false

    /**
     * Triggers the company query again. The empty string carries no filter; only the assignment
     * matters.
     */
    fun get() {
        _company.value = ""
    }

    private val _company = MutableLiveData<String>()
    private val _filter = MutableLiveData<String>()

    /**
     * This must stay below the declaration of _company, since get writes to it.
     */
    init {
        get()
    }

    /**
     * The trigger value is not passed to the repository; it only decides whether a query runs.
     */
    val data = Transformations.switchMap(_filter) {
        when {
            it == null -> {
                AbsentLiveData.create<Resource<List<DepotEntity>?>>()
            }
            else -> {
                dataRepository.depots()
            }
        }
    }

    val dataCompany = Transformations.switchMap(_company) {
        when {
            it == null -> {
                AbsentLiveData.create<Resource<List<DepotEntity>?>>()
            }
            else -> {
                dataRepository.depotCompanys()
            }
        }
    }

}
