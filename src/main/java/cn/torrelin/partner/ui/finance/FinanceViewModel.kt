/*
 * Holds a filter LiveData and maps it to the finance request through switchMap. Setting a start or
 * end time re-emits the filter, which fetches again from the singleton FinanceRepository. The
 * filter starts as a default FilterData, so data emits once it is observed.
 */
package cn.torrelin.partner.ui.finance

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.model.FinanceData
import cn.torrelin.partner.repository.FinanceRepository
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class FinanceViewModel(application: Application) : BaseViewModel(application) {

    private val financeRepository = FinanceRepository.Singleton.financeRepository

    private val _filter = MutableLiveData<FilterData>()
    val data: LiveData<Resource<FinanceData>>

    init {
        _filter.value = FilterData()
        // The filter value is only checked for null; finance() receives none of its fields.
        data = Transformations.switchMap(_filter) {
            it ?: return@switchMap AbsentLiveData.create<Resource<FinanceData>>()
            return@switchMap financeRepository.finance()
        }
    }

    fun setEndTime(endTime: String) {
        _filter.value!!.endTime = endTime
        // Reassigning the same object is what re-emits, because changing the field alone does not.
        // This uses setValue, so call it from the main thread.
        _filter.value = _filter.value
    }

    fun setStartTime(startTime: String) {
        _filter.value!!.startTime = startTime
        _filter.value = _filter.value
    }

}
