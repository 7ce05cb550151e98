package cn.torrelin.partner.ui.balance

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.model.OrderEntity
import cn.torrelin.partner.model.PageSizeVo
import cn.torrelin.partner.repository.DataRepository
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class OrderViewModel(application: Application) : BaseViewModel(application) {

    private val dataRepository = DataRepository.Singleton.dataRepository

    private var page = 1L

    private val _filter = MutableLiveData<FilterData>()
    private val _filterMore = MutableLiveData<FilterData>()

    fun set(depots: String, type: String) {
        if (_filter.value == null)
            _filter.value = FilterData(terminalCodes = depots, type = type)
        _filter.value!!.terminalCodes = depots
        _filter.value!!.type = type
        // The filter is changed in place, which LiveData cannot see; assigning it back notifies
        // observers so the list reloads.
        _filter.value = _filter.value
    }

    fun refresh() {
        page = 1
        // Re-emitting the same filter makes switchMap request the first page again.
        _filter.value = _filter.value
    }

    fun setMore() {
        // The counter rises before emitting, so the first call loads page 2; dataMore reads page
        // when it reloads.
        page += 1
        _filterMore.value = _filter.value
    }

    val data: LiveData<Resource<PageSizeVo<OrderEntity>?>> = Transformations.switchMap(_filter) { input ->
        if (input == null) {
            AbsentLiveData.create()
        } else dataRepository.orderNow(input.terminalCodes!!, input.type!!)
    }

    // Loads the next page using the current page counter
    val dataMore: LiveData<Resource<PageSizeVo<OrderEntity>?>> = Transformations.switchMap(_filterMore) { input ->
        if (input == null) {
            AbsentLiveData.create()
        } else dataRepository.orderNow(input.terminalCodes!!, input.type!!, page)
    }
}
