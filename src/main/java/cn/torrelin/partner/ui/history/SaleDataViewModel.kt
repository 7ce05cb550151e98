/*
 * Keeps the query filter (terminal codes and date range) in _filter and derives data from it with
 * switchMap, so each filter emission replaces the previous repository request. The filter starts
 * as yesterday for both start and end. setDepots and setTime change the current FilterData in
 * place, then assign it back to force an emission; they rely on _filter.value being non-null,
 * which init sets.
 */
package cn.torrelin.partner.ui.history

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.model.AnalysisSale
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.repository.DataRepository
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData
import com.biz.util.TimeUtil

import java.util.Calendar

class SaleDataViewModel(application: Application) : BaseViewModel(application) {
    private val dataRepository = DataRepository.Singleton.dataRepository
    val _filter = MutableLiveData<FilterData>()
    val data: LiveData<Resource<AnalysisSale>>

    init {
        val calendar = Calendar.getInstance()
        val filterData = FilterData()
        // Stepping back one day and reusing the same date for endTime gives a one-day range
        // covering yesterday.
        calendar.add(Calendar.DATE, -1)
        val time = calendar.time
        // 默认查询最近一天的连单率和提篮数
        filterData.startTime = TimeUtil.format(time.time, "yyyy-MM-dd")
        filterData.endTime = filterData.startTime
        _filter.value =filterData
        // switchMap drops the previous source on every new filter; a null filter maps to
        // AbsentLiveData instead of a request.
        data = Transformations.switchMap(_filter) {
            if (it == null) AbsentLiveData.create()
            else dataRepository.analysisSale(it!!.terminalCodes!!, it.startTime!!, it.endTime!!)
        }

    }


    fun setDepots(depots: String) {
        _filter.value!!.terminalCodes = depots
        // setValue notifies observers even when given the same object, so this triggers the
        // switchMap after the in-place change.
        _filter.value = _filter.value
    }

    //日期选择回调
    fun setTime(startTime: String, endTime: String) {
        _filter.value!!.startTime = startTime
        _filter.value!!.endTime = endTime
        _filter.value = _filter.value

    }

}
