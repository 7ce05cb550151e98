/*
 * Holds the current comparison filter and turns each new value into a repository query:
 * month-on-month when the page type is "month", year-on-year otherwise. Callers either replace the
 * whole filter through refresh or change the dates of the existing one through setTime.
 */
package cn.torrelin.partner.ui.depot

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.model.SalePeriodEntity
import cn.torrelin.partner.repository.DataRepository
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class DataViewModel(application: Application) : BaseViewModel(application) {

    private val dataRepository = DataRepository.Singleton.dataRepository

    /**
     * This is the source for data, and every assignment starts a new query, even when the same
     * object is assigned again.
     */
    val _filter = MutableLiveData<FilterData>()

    /**
     * The filter must have all four dates set, or the !! calls throw.
     */
    val data = Transformations.switchMap(_filter) {
        when {
            it == null -> {
                AbsentLiveData.create<Resource<SalePeriodEntity>>()
            }
            it.pageType == "month" -> {
                dataRepository.monthOnMonth(it.startTime!!, it.endTime!!, it.startTime2!!, it.endTime2!!)
            }
            else -> {
                dataRepository.yearOnYear(it.startTime!!, it.endTime!!, it.startTime2!!, it.endTime2!!)
            }
        }
    }

    fun refresh(filterData: FilterData) {
        _filter.value = filterData
    }

    fun refresh(type: String, startTime: String, endTime: String, startTime2: String, endTime2: String) {
        _filter.value = FilterData(pageType = type).apply {
            this.startTime = startTime
            this.endTime = endTime
            this.startTime2 = startTime2
            this.endTime2 = endTime2
        }
    }

    /**
     * Changes the current filter in place, then reassigns it so that switchMap queries again. This
     * throws if no refresh has set a filter yet.
     */
    fun setTime(startTime: String, endTime: String) {
        _filter.value!!.startTime = startTime
        _filter.value!!.endTime = endTime
        _filter.value = _filter.value
    }

    fun setTime(startTime: String, endTime: String, startTime2: String, endTime2: String) {
        _filter.value!!.startTime = startTime
        _filter.value!!.endTime = endTime
        _filter.value!!.startTime2 = startTime2
        _filter.value!!.endTime2 = endTime2
        _filter.value = _filter.value
    }

}
