/*
 * Month-on-month analysis screen. It sets its titles, and in refresh it builds a month-type
 * FilterData with two ranges: the current month from its first day up to yesterday, and the same
 * days in the previous month. That filter is set as the date of the CalenderViewModel that refresh
 * returns.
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

/**
 * 环比分析
 *
 */
class MonthOnMonthFragment:IAnalysisFragment(){


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("环比分析")
        view.findViewById<TextView>(R.id.title_).text = "环比数据";
    }

    override fun refresh(): CalenderViewModel {
         val viewModel = registerViewModel(CalenderViewModel::class.java,false);
         val calendar = Calendar.getInstance();
         val data = FilterData(
                pageType = getType()
         );
        // Working from yesterday means a run on the 1st compares whole months: on 2024-03-01 the
        // ranges are 2024-02-01 to 2024-02-29 and 2024-01-01 to 2024-01-29.
        calendar.add(Calendar.DAY_OF_MONTH,-1)
        val date = calendar.get(Calendar.DAY_OF_MONTH)
        data.endTime = TimeUtil.format(calendar.time.time,"yyyy-MM-dd");
        calendar.set(Calendar.DAY_OF_MONTH,1)
        data.startTime = TimeUtil.format(calendar.time.time,"yyyy-MM-dd");
        // Stepping back a month from day 1 cannot overflow. With yesterday 2024-03-30, the
        // comparison range ends on 2024-02-29, because 30 is clamped to February's 29 days.
        calendar.add(Calendar.MONTH,-1)
        data.startTime2 = TimeUtil.format(calendar.time.time,"yyyy-MM-dd");
        // clamp to the previous month's length so the day does not roll into the next month
        calendar.set(Calendar.DAY_OF_MONTH,minOf(date,calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
        data.endTime2 = TimeUtil.format(calendar.time.time,"yyyy-MM-dd");
        viewModel.date.value = data;
        return viewModel;
    }


    override fun getType(): String = "month"
}
