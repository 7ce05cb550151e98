/*
 * Holds the settlement detail filter and turns each filter emission into a repository request. The
 * filter starts on a single day. setTime and setDepots edit it in place and re-post it, and
 * switchMap then swaps data to the new request's LiveData.
 */
package cn.torrelin.partner.ui.finance

import android.app.Application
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

class FinanceDetailViewModel constructor(application: Application) : BaseViewModel(application) {
    private val financeRepository = FinanceRepository.Singleton.financeRepository
    val _filter = MutableLiveData<FilterData>()
    val data: LiveData<Resource<FinanceDetailData>>

    init {
        val cal = Calendar.getInstance()
        val filterData = FilterData()
        // The default range is a single day two days back: if today is the 10th, start and end
        // both become the 8th.
        cal.add(Calendar.DAY_OF_MONTH,-2)
        filterData.startTime = TimeUtil.format(cal.time.time, "yyyy-MM-dd")
        filterData.endTime = filterData.startTime
        _filter.value = filterData
        data = Transformations.switchMap(_filter) { filter ->

            if (filter == null) {
                // A null filter yields an empty source instead of a repository call.
                AbsentLiveData.create()
            } else {
                financeRepository.financeDetail(
                        filter.terminalCodes!!,
                        filter.startTime!!,
                        filter.endTime!!
                )
            }
        }
    }

    fun setTime(startTime: String, endTime: String){
        _filter.value!!.startTime = startTime
        _filter.value!!.endTime = endTime
        // Re-posting the same mutated object still notifies observers, which reruns switchMap.
        // This needs the non-null filter set in init and must run on the main thread.
        _filter.value = _filter.value
    }

    fun setDepots(depots:String){
        _filter.value!!.terminalCodes = depots
        _filter.value = _filter.value
    }

}
