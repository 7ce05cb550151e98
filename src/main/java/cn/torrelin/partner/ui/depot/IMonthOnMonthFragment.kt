/*
 * Sets up a month-on-month analysis screen, where a toolbar calendar item opens a MonthFragment
 * and a shared MonthViewModel's selectTime drives the data. Each FilterData emitted on selectTime
 * is tagged "month" and passed to mViewModel.refresh. Its start and end months are also written
 * into the current and previous period labels. The screen seeds selectTime with last month as
 * start and the month before as end.
 */
package cn.torrelin.partner.ui.depot

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import cn.torrelin.partner.model.FilterData
import com.biz.util.TimeUtil
import java.util.Calendar

@Deprecated("~")
class IMonthOnMonthFragment : AnalysisFragment() {


    private lateinit var monthFragment: MonthFragment


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("环比分析")
        view.findViewById<TextView>(R.id.title_).text = "环比数据"
        monthFragment = MonthFragment()
        mToolbar!!.menu.add(0, 0, 0, "选择日期").setIcon(R.drawable.vector_calendar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        mToolbar!!.setOnMenuItemClickListener {
            if (it.itemId == 0) {
                // One MonthFragment instance is reused, so a second tap shows it again rather than
                // adding a duplicate.
                if (monthFragment.isAdded) {
                    baseActivity.supportFragmentManager.beginTransaction().show(monthFragment).commitAllowingStateLoss()
                } else {
                    baseActivity.supportFragmentManager.beginTransaction().add(android.R.id.content, monthFragment).commitAllowingStateLoss()
                }
            }

            // Returning false reports the click as unhandled.
            false
        }
        val monthViewModel = registerViewModel(MonthViewModel::class.java, false)
        monthViewModel.selectTime.observe(this, Observer {
            it!!.pageType = "month"
            mViewModel.refresh(it)

            val tv_current = view.findViewById<TextView>(R.id.tv_current)
            tv_current.text = getDateString("本期：", getMonth(it.startTime!!))
            val tv_last = view.findViewById<TextView>(R.id.tv_last)
            tv_last.text = getDateString("上期：", getMonth(it.endTime!!))
        })

        val cal = Calendar.getInstance()
        val filterData = FilterData(pageType = "month")
        // For example, when run in month M, startTime becomes M-1 and endTime becomes M-2, both
        // formatted as yyyy-MM.
        cal.add(Calendar.MONTH, -1)
        val startDate = cal.time
        filterData.startTime = TimeUtil.format(startDate.time, "yyyy-MM")
        cal.add(Calendar.MONTH, -1)
        val endDate = cal.time
        filterData.endTime = TimeUtil.format(endDate.time, "yyyy-MM")
        monthViewModel.selectTime.value = filterData
    }
}
