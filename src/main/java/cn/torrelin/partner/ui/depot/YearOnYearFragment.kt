/*
 * Builds the date ranges for a year-on-year comparison: the current month from day 1 through
 * yesterday, and the same days one year earlier. refresh stores both ranges in a
 * CalenderViewModel's date LiveData and returns that view model. The fragment reports its type as
 * "year" and sets its titles once the view exists.
 */
package cn.torrelin.partner.ui.depot

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.ui.calender.CalenderViewModel

import com.biz.util.TimeUtil

import java.util.Calendar

class YearOnYearFragment : IAnalysisFragment() {





    override fun getType(): String {
        return "year"
    }

    override fun refresh(): CalenderViewModel {
        val viewModel = registerViewModel(CalenderViewModel::class.java, false)
        val calendar = Calendar.getInstance()
        val bean = FilterData(pageType = getType())
        // Stepping back one day first makes the ranges end yesterday; on the 1st of a month this
        // rolls into the previous month, so both ranges then cover that whole earlier month.
        calendar.add(Calendar.DAY_OF_MONTH,-1)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        bean.endTime = TimeUtil.format(calendar.time.time,"yyyy-MM-dd")
        calendar.set(Calendar.DAY_OF_MONTH,1)
        bean.startTime = TimeUtil.format(calendar.time.time,"yyyy-MM-dd")
        calendar.add(Calendar.YEAR,-1)
        calendar.set(Calendar.DAY_OF_MONTH,1)
        bean.startTime2 = TimeUtil.format(calendar.time.time,"yyyy-MM-dd")
        // Restoring day after going back a year makes the earlier range end on the same day of
        // month; for example, day 14 gives days 1 to 14 in both years.
        calendar.set(Calendar.DAY_OF_MONTH,day)
        bean.endTime2 = TimeUtil.format(calendar.time.time,"yyyy-MM-dd")
        // Assigning value requires the main thread, unlike postValue.
        viewModel.date.value = bean
        return viewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("同比分析")
        view.findViewById<TextView>(R.id.title_).text = "同比数据"
    }

}
