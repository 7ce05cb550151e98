/*
 * Holds the delivery detail filter (depots plus a date range) and turns each change into a new
 * repository query. The fragment mutates the filter through setDepots and setTime, and data
 * re-queries for every emitted filter value.
 */
package cn.torrelin.partner.ui.finance

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.model.FinanceDetailData
import cn.torrelin.partner.repository.FinanceRepository
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData
import com.biz.util.TimeUtil
import java.util.Calendar

class DeliveryDetailViewModel(application: Application) : BaseViewModel(application) {
    private val financeRepository = FinanceRepository.Singleton.financeRepository

    val _filter: MutableLiveData<FilterData> = MutableLiveData()
    val data: LiveData<Resource<FinanceDetailData>>

    init {
        val calendar = Calendar.getInstance()
        _filter.value = FilterData().apply {
            // Both ends start two days before today, so the first query covers that one single
            // day.
            calendar.add(Calendar.DAY_OF_MONTH, -2)
            startTime = TimeUtil.format(calendar.time.time, "yyyy-MM-dd")
            endTime = startTime
        }
        // switchMap drops the previous repository LiveData and subscribes to a new one each time
        // _filter emits.
        data = Transformations.switchMap(_filter, Function<FilterData, LiveData<Resource<FinanceDetailData>>> {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                // terminalCodes, startTime and endTime must all be set before this runs, or the !!
                // throws.
                financeRepository.deliveryDetail(it.terminalCodes!!, it.startTime!!, it.endTime!!)
            }
        })
    }

    fun setDepots(depots: String) {
        _filter.value!!.terminalCodes = depots
        // Re-setting the same object is what notifies observers; changing fields alone emits
        // nothing.
        _filter.value = _filter.value
    }

    fun setTime(startTime: String, endTime: String) {
        _filter.value!!.startTime = startTime
        _filter.value!!.endTime = endTime
        // Both times are updated before the single re-emit, so only one query runs per range
        // change.
        _filter.value = _filter.value
    }
}
