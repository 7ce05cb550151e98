/*
 * Holds the sale filter and turns each emitted filter into repository queries for sale data and
 * chart data. Every setter edits the one FilterData held by _filter in place, re-emits it, and
 * copies it to _filter2, so both queries rerun with the same fields. The filter must first be
 * created by refresh or setTime, because the other setters dereference it with !!.
 */
package cn.torrelin.partner.ui.balance

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.model.ISale
import cn.torrelin.partner.repository.DataRepository
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class DataViewModel(app: Application) : BaseViewModel(app) {
    private val dataRepository = DataRepository.Singleton.dataRepository
    private val _filter = MutableLiveData<FilterData>()
    /**
     * switchMap drops the previous query whenever a new filter arrives. A pageType of "now"
     * queries current data with four fields. Any other value, including null, queries history and
     * also needs startTime and endTime. Each field used must be non-null, or the !! throws.
     */
    val saleData: LiveData<Resource<ISale>> =
            Transformations.switchMap(
                    _filter) { input ->
                if (input == null) {
                    // A null filter yields a LiveData that never emits, so no query runs.
                    AbsentLiveData.create()
                } else if (input.pageType=="now")dataRepository.nowData(
                        input.terminalCodes!!,
                        input.channelCode!!,
                        input.commodityAttr!!,
                        input.commodityClass!!
                ) as LiveData<Resource<ISale>> else dataRepository.historyData(
                    input.terminalCodes!!,
                    input.channelCode!!,
                    input.commodityAttr!!,
                    input.commodityClass!!,input.startTime!!,input.endTime!!
                ) as LiveData<Resource<ISale>>
            }

    private val _filter2 = MutableLiveData<FilterData>()
    /**
     * Fed with the same FilterData instance held by _filter, so both queries see the same field
     * values.
     */
    val saleDataChart: LiveData<Resource<ISale>> =
        Transformations.switchMap(
            _filter2) { input ->
            if (input == null) {
                AbsentLiveData.create()
            } else if (input.pageType=="now")dataRepository.nowDataChart(
                input.terminalCodes!!,
                input.channelCode!!,
                input.commodityAttr!!,
                input.commodityClass!!
            ) as LiveData<Resource<ISale>> else dataRepository.historyDataChart(
                input.terminalCodes!!,
                input.channelCode!!,
                input.commodityAttr!!,
                input.commodityClass!!,input.startTime!!,input.endTime!!
            ) as LiveData<Resource<ISale>>
        }

    /**
     * Exposes the mutable source, so callers can emit a filter directly without going through the
     * setters.
     */
    fun get_filter(): MutableLiveData<FilterData> {
        return _filter
    }

    fun get_filter2(): MutableLiveData<FilterData> {
        return _filter2
    }


    fun setDepot(str: String) {
        _filter.value!!.terminalCodes = str
        // Reassigning the same instance is what makes switchMap run again. The in-place edit alone
        // notifies nothing.
        _filter.value = _filter.value
        _filter2.value = _filter.value
    }

    fun setChannel(str: String) {
        _filter.value!!.channelCode = str
        _filter.value = _filter.value
        _filter2.value = _filter.value
    }

    fun setAttr(str: String) {
        _filter.value!!.commodityAttr = str
        _filter.value = _filter.value
        _filter2.value = _filter.value
    }

    fun setType(str: String) {
        _filter.value!!.commodityClass = str
        _filter.value = _filter.value
        _filter2.value = _filter.value
    }

    fun refresh(str: String) {
        // On the first call this creates a FilterData that carries only pageType. On later calls
        // the existing instance is re-emitted as is, and str is not applied.
        if (_filter.value==null)_filter.value = FilterData(pageType =str)
        else _filter.value = _filter.value
        _filter2.value = _filter.value
    }

    fun setTime(str: String,end:String) {
        // Creating the filter here lets a time setter be the first call. In that case the two
        // assignments below repeat the same times.
        if (_filter.value==null)_filter.value = FilterData(startTime = str,endTime = end)
        _filter.value!!.startTime = str
        _filter.value!!.endTime = end
        _filter.value = _filter.value
        _filter2.value = _filter.value
    }

    fun setTime(str: String, end: String, pageType: String) {
        // pageType is applied only when the filter is created here. An existing filter keeps its
        // current pageType.
        if (_filter.value==null)_filter.value = FilterData(startTime = str,endTime = end, pageType = pageType)
        _filter.value!!.startTime = str
        _filter.value!!.endTime = end
        _filter.value = _filter.value
        _filter2.value = _filter.value
    }

}
