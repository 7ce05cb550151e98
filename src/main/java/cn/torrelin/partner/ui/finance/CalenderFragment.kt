/*
 * Lets the user pick a date range, publishes it as a FilterData on the view model's date LiveData,
 * then hides the fragment. Tabs 0 to 2 are presets that compute a range ending two days before
 * today and going back a week, a month or a year. Tab 3 unlocks the calendar for custom picking,
 * where taps fill edit_start or edit_end depending on mViewModel.isEnd. The tab handlers and
 * onCalendarIntercept share the _calendar field, so each one resets it to now before doing any
 * arithmetic. The fragment is hidden through onBackPressed and restored through onHiddenChanged.
 */
package cn.torrelin.partner.ui.finance

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import cn.torrelin.partner.R
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.ui.base.BaseAnimFragment
import cn.torrelin.partner.ui.calender.CalenderViewModel

import com.biz.util.DrawableHelper
import com.biz.util.TimeUtil
import com.biz.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.CalendarView

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_date_layout.view.*

class CalenderFragment : BaseAnimFragment<CalenderViewModel>(),
    CalendarView.OnCalendarInterceptListener,
    CalendarView.OnCalendarRangeSelectListener ,
    CalendarView.OnCalendarSelectListener ,
    CalendarView.OnMonthChangeListener{

    // Assigned in onViewCreated before any calendar listener is registered, so the callbacks below
    // can rely on it being set.
    lateinit var mCalendarView: CalendarView
    // Computed in Int arithmetic: DAY_9 is 777,600,000, which is below Int.MAX_VALUE.
    val DAY_1 = 1000 * 60 * 60 * 24  //一天的毫秒数
    val DAY_9 = 1000 * 60 * 60 * 24 * 9  //九天的毫秒数

    private companion object {
        const val RED: Int = -0xff4444
    }


    // Scratch Calendar shared by the preset tabs and onCalendarIntercept, which is why every user
    // first sets it to the current time.
    private val _calendar = Calendar.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_date_layout, container, false)
    }
    private
    // Captured once when the fragment is created and used for the year header and the year-select
    // layout.
    var year = Calendar.getInstance().get(Calendar.YEAR)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel(CalenderViewModel::class.java)
        // Registered before the tabs are added, so adding tab 3 as selected also reaches this
        // listener, which has no branch for position 3 and does nothing.
        view.tabs.addOnTabSelectedListener(object : com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        // Week example: if today is day D, end is D-2 and start is D-9, so the
                        // range covers eight calendar days inclusive.
                        _calendar.time = Date(System.currentTimeMillis())
                        _calendar.add(Calendar.DAY_OF_MONTH, -2)
                        val end = TimeUtil.format(_calendar.time.time, "yyyy-MM-dd")
                        _calendar.add(Calendar.DAY_OF_MONTH, -7)
                        val start = TimeUtil.format(_calendar.time.time, "yyyy-MM-dd")
                        // postValue delivers to observers later on the main thread, and
                        // onBackPressed then hides the fragment without waiting for OK.
                        mViewModel.date.postValue(FilterData(startTime = start,endTime = end))
                        onBackPressed()
                    }
                    1 -> {
                        _calendar.time = Date(System.currentTimeMillis())
                        _calendar.add(Calendar.DAY_OF_MONTH, -2)
                        val end = TimeUtil.format(_calendar.time.time, "yyyy-MM-dd")
                        _calendar.add(Calendar.MONTH, -1)
                        val start = TimeUtil.format(_calendar.time.time, "yyyy-MM-dd")
                        mViewModel.date.postValue(FilterData(startTime = start,endTime = end))
                        onBackPressed()
                    }
                    2 -> {
                        _calendar.time = Date(System.currentTimeMillis())
                        _calendar.add(Calendar.DAY_OF_MONTH, -2)
                        val end = TimeUtil.format(_calendar.time.time, "yyyy-MM-dd")
                        _calendar.add(Calendar.YEAR, -1)
                        val start = TimeUtil.format(_calendar.time.time, "yyyy-MM-dd")
                        mViewModel.date.postValue(FilterData(startTime = start,endTime = end))
                        onBackPressed()
                    }
                }
            }
        })
        view.tv_start.text = ""
        with(view.edit_start){
            tag = 0L
        }
        with(view.edit_end){
            tag = 0L
        }
        // With touch-mode focus disabled, the first tap on these fields fires the click listener
        // instead of only taking focus, and no keyboard opens.
        with(view.edit_start) {
            isFocusableInTouchMode = false
        }
        with(view.edit_end) {
            isFocusableInTouchMode = false
        }
        with(view.edit_start_2) {
            isFocusableInTouchMode = false
        }
        with(view.edit_end_2) {
            isFocusableInTouchMode = false
        }
        // The selected state mirrors mViewModel.isEnd: onCalendarSelect reads isEnd to decide
        // which field to fill and reads isSelected to decide which field to clear.
        view.edit_start.isSelected = true
        view.edit_start.setOnClickListener {
            mViewModel.isEnd = false
            view.edit_start.isSelected = true
            view.edit_end.isSelected = false
        }
        view.edit_end.setOnClickListener {
            mViewModel.isEnd = true
            view.edit_start.isSelected = false
            view.edit_end.isSelected = true
        }
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        mCalendarView = view.calendarView
        mCalendarView.updateCurrentDate()
        // Picks arrive one day at a time through onCalendarSelect, and this fragment pairs them
        // into start and end itself.
        mCalendarView.setSelectSingleMode()
        with(view.tv_month_day){
            text = "${mCalendarView.curMonth}月${mCalendarView.curDay}日"
        }
        view.tv_year.text =year.toString()
        view.tv_lunar.text ="今日"
        view.tv_current_day.text =mCalendarView.curDay.toString()

        // Switches to the year grid and hides the lunar and year labels, and onMonthChange shows
        // them again once a month is displayed.
        view.tv_month_day.setOnClickListener {
            if (!mCalendarView.isYearSelectLayoutVisible) {
                mCalendarView.showYearSelectLayout(year )
            }
            mCalendarView.showYearSelectLayout(year)
            view.tv_lunar.visibility = View.GONE
            view.tv_year.visibility = View.GONE
            view.tv_month_day.text = year.toString()
        }
        // The upper bound is the end of the current year, but onCalendarIntercept still blocks any
        // day later than two days ago.
        mCalendarView.setRange(2001, 1, 1, mCalendarView.curYear, 12,31)
        mCalendarView.setOnYearChangeListener { year ->
            view.tv_month_day.text = year.toString()
        }
        mCalendarView.run {
            setOnCalendarRangeSelectListener(this@CalenderFragment)
            setOnCalendarInterceptListener(this@CalenderFragment)
            setOnMonthChangeListener(this@CalenderFragment)
            setOnCalendarSelectListener(this@CalenderFragment)

        }
        view.fl_current.setOnClickListener {
            mCalendarView.scrollToCurrent()
        }
        with(view.tabs) {
            addTab(view.tabs.newTab().setText("周查询"),false)
            addTab(view.tabs.newTab().setText("月查询"),false)
            addTab(view.tabs.newTab().setText("年查询"),false)
            addTab(view.tabs.newTab().setText("自定义"),true)
        }
        // Registered after the tabs are added, so the initial selection of tab 3 does not reach it
        // and the calendar starts unlocked. For tabs 0 to 2, a translucent foreground covers the
        // layout and every touch is consumed, and tab 3 removes the cover and passes touches
        // through.
        view.tabs.addOnTabSelectedListener(object : com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab!!.position) {
                    0,1,2->{
                        view.layout.foreground = DrawableHelper.getDrawable(baseActivity, R.color.color_white_transparent_80)
                        view.layout.setOnTouchListener { _, event ->
                            return@setOnTouchListener true
                        }

                    }
                    3->{
                        view.layout.foreground = DrawableHelper.getDrawable(baseActivity, R.color.color_transparent)
                        view.layout.setOnTouchListener { _, event ->
                            return@setOnTouchListener false
                        }
                    }
                }
            }
        })
        view.btn_cancel.setOnClickListener {
            onBackPressed()
        }
        // Only tab 3 publishes from here, and only when both fields are filled; otherwise a toast
        // is shown and the fragment stays open. Preset tabs have already published when they were
        // tapped.
        view.btn_ok.setOnClickListener {
            if (view.tabs.selectedTabPosition == 3) {
                if (TextUtils.isEmpty(view.edit_start.text)) {
                    ToastUtils.showLong(baseActivity, "没有选择完整的时间段")
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(view.edit_end.text)) {
                    ToastUtils.showLong(baseActivity, "没有选择完整的时间段")
                    return@setOnClickListener
                }
                mViewModel.date.postValue(FilterData(startTime = view.edit_start.text.toString(),endTime = view.edit_end.text.toString()))
            }

            onBackPressed()
        }
    }
    override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

    }

    // Picking a start calls performClick on edit_end, which sets isEnd to true and moves the
    // selection, so the next pick fills the end.
    override fun onCalendarRangeSelect(calendar: com.haibin.calendarview.Calendar, isEnd: Boolean) {
        when(isEnd){
            true->view!!.edit_end.text = TimeUtil.format(calendar.timeInMillis,"yyyy-MM-dd")
            else-> {
                view!!.edit_start.text = TimeUtil.format(calendar.timeInMillis,"yyyy-MM-dd")
                view!!.edit_end.performClick()
            }
        }
    }

    // Only dates up to two days before today can be picked
    override fun onCalendarIntercept(calendar: com.haibin.calendarview.Calendar): Boolean {
        // Returning true marks the day as intercepted so it cannot be chosen, and the limit uses
        // now minus two days including the current time of day.
        _calendar.clear()
        _calendar.time = Date(System.currentTimeMillis())
        _calendar.add(Calendar.DAY_OF_MONTH, -2)
        return calendar.timeInMillis > _calendar.time.time
    }

    override fun onCalendarInterceptClick(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {

    }

    override fun onSelectOutOfRange(calendar: com.haibin.calendarview.Calendar?, isOutOfMinRange: Boolean) {
    }

    override fun onCalendarSelectOutOfRange(calendar: com.haibin.calendarview.Calendar?) {
    }

    // The start branch calls performClick on edit_end, so after a start pick both isEnd and
    // isSelected point at the end field before the check below runs.
    override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
        when(mViewModel.isEnd){
            true->view!!.edit_end.text = TimeUtil.format(calendar.timeInMillis,"yyyy-MM-dd")
            else-> {
                view!!.edit_start.text = TimeUtil.format(calendar.timeInMillis,"yyyy-MM-dd")
                view!!.edit_end.performClick()
            }
        }
        // The 0L checks skip the order check until both fields parse to a nonzero value.
        val end = TimeUtil.parse(view!!.edit_end.text.toString(),"yyyy-MM-dd")
        val start = TimeUtil.parse(view!!.edit_start.text.toString(),"yyyy-MM-dd")
        if(start!=0L&&end!=0L&&start>end){
            ToastUtils.showLong(baseActivity,"开始时间应该小于或等于结束时间")
            // Example: with end already set, picking a later start leaves edit_end selected, so
            // the old end is cleared and the new start is kept; picking an end earlier than start
            // clears that end instead.
            when{
                view!!.edit_start.isSelected-> view!!.edit_start.text = ""
                view!!.edit_end.isSelected-> view!!.edit_end.text = ""
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // isAdded guards against showing content on a fragment that is no longer attached.
        if (!hidden && isAdded) {
            contentShow()
        }
    }

    // Returns true only when the fragment was visible and is now being hidden with the alpha_out
    // exit animation. commitAllowingStateLoss lets the hide go through even after the activity has
    // saved its state.
    override fun onBackPressed(): Boolean {
        if (!isHidden) {
            contentGone()
            getBaseActivity().supportFragmentManager.beginTransaction().setCustomAnimations(0, R.anim.alpha_out).hide(this).commitAllowingStateLoss()
            return true
        }
        return false
    }

    override fun onMonthChange(year: Int, month: Int) {
        // A callback with both year and month at zero is ignored.
        if (year == 0 && month == 0) {
            return
        }
        // Shows today's day number when the displayed month equals the current month, whatever the
        // year, and day 1 otherwise; for example, showing month 5 while the current month is 3
        // gives "5月1日".
        val day = if (mCalendarView.curMonth == month) {
            mCalendarView.curDay
        } else 1
        with(view!!.tv_month_day) {
            text = "${month}月${day}日"
        }
        view!!.tv_year.text = year.toString()
        // Restores the labels hidden when the header was tapped to open the year grid.
        view!!.tv_lunar.visibility = View.VISIBLE
        view!!.tv_year.visibility = View.VISIBLE
        view!!.tv_lunar.text = ""
    }
}
