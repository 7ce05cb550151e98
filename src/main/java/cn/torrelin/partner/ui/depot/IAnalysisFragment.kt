/*
 * Adds a date-picking toolbar action to an analysis screen and keeps its data and period labels in
 * step with the chosen dates. Subclasses supply the calendar view model. Each date it emits
 * refreshes mViewModel and rewrites the current and previous period texts.
 */
package cn.torrelin.partner.ui.depot

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import cn.torrelin.partner.ui.calender.CalenderViewModel

abstract class IAnalysisFragment : AnalysisFragment() {

    abstract fun refresh(): CalenderViewModel
    abstract fun getType(): String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = refresh()

        // Item id 0 is the id the click listener below checks for.
        mToolbar!!.menu.add(0, 0, 0, "选择日期").setIcon(R.drawable.vector_calendar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        model.date.observe(this, Observer {
            mViewModel.refresh(it!!)

            view.findViewById<TextView>(R.id.tv_current).text =
                getDateString("本期：", "${getYear(it.startTime!!)}至${getYear(it.endTime!!)}")
            view.findViewById<TextView>(R.id.tv_last).text =
                getDateString("上期：", "${getYear(it.startTime2!!)}至${getYear(it.endTime2!!)}")
        })
        // There is one calendar fragment per view. Once it has been added, it is shown again
        // rather than added a second time.
        val calenderFragment = CalenderFragment()
        mToolbar!!.setOnMenuItemClickListener {
            when (it?.itemId) {
                0 -> {
                    if (calenderFragment.isAdded) {
                        baseActivity.supportFragmentManager.beginTransaction().show(calenderFragment).commitAllowingStateLoss()
                    } else {
                        baseActivity.supportFragmentManager.beginTransaction().add(android.R.id.content, calenderFragment).commitAllowingStateLoss()
                    }
                }
            }

            // Returning false reports the click as not consumed.
            false
        }
    }

}
