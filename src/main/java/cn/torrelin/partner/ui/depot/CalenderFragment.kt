/*
 * Lets the user pick two date ranges on a calendar and posts all four dates to the shared view
 * model. The second range takes its length from the first. The four text fields in editList act as
 * slots. The selected slot receives the next tapped day in onCalendarSelect, and isEnd2 decides
 * whether the tap goes to the first pair or the second. Each field's tag holds the picked day in
 * epoch milliseconds and its text holds the yyyy-MM-dd form. Picking the first start and then its
 * end moves the selection forward and on to the second pair, and OK posts only when all four texts
 * are filled.
 */
package cn.torrelin.partner.ui.depot

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.ui.base.BaseAnimFragment
import cn.torrelin.partner.ui.calender.CalenderViewModel

import com.biz.util.Lists
import com.biz.util.TimeUtil
import com.biz.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.CalendarView

import java.util.Calendar
import java.util.Date

/**
 * Registers itself as the CalendarView listener for interception, selection and month changes; the
 * range-select callbacks are left empty.
 */
class CalenderFragment : BaseAnimFragment<CalenderViewModel>(), CalendarView.OnCalendarInterceptListener, CalendarView.OnCalendarRangeSelectListener, CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener {
    /**
     * Assigned in onViewCreated before the listeners are set, since onMonthChange reads curMonth
     * from it.
     */
    lateinit var mCalendarView: CalendarView
    // edit_start, edit_end, edit_start_2, edit_end_2
    private val editList = Lists.newArrayList<TextView>()
    /**
     * Captured once when the fragment is created; the header and the year picker use it, and month
     * changes do not update it.
     */
    private var year = Calendar.getInstance().get(Calendar.YEAR)

    companion object {
        // One day in milliseconds, 86,400,000; DAY_62 is 5,356,800,000.
        const val DAY_1 = 1000 * 60 * 60 * 24L
        const val DAY_62 = DAY_1 * 62
    }

    /**
     * Set to the current time in onViewCreated; onCalendarIntercept blocks every day after it.
     */
    private val _calendar = Calendar.getInstance()
    /**
     * When true, taps fill the second pair (indices 2 and 3); when false, they fill the first pair
     * (0 and 1).
     */
    private var isEnd2 = false
    override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {
    }

    override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
        if (isEnd2) {
            if (editList[2].isSelected) {
                editList[2].tag = calendar.timeInMillis
                // l is the first range's length in milliseconds, for example 1 Mar to 31 Mar gives
                // 30 days; the second range is given the same length.
                var l = (editList[1].tag as Long) - (editList[0].tag as Long)
                // A tap on the same day as the first start is rejected.
                if (editList[0].text.toString() == TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")) {
                    ToastUtils.showLong(baseActivity, "上期时间区间与本期时间区间不能重合")
                    return
                }

                // A tap strictly inside the first range is rejected.
                if ((editList[0].tag as Long) < calendar.timeInMillis) {
                    if ((editList[1].tag as Long) > calendar.timeInMillis) {
                        ToastUtils.showLong(baseActivity, "上期时间区间与本期时间区间不能重合")
                        return
                    }
                }
                // Any tap later than the first start is rejected, so the second range must begin
                // before the first.
                if ((editList[0].tag as Long) < calendar.timeInMillis) {
                    ToastUtils.showLong(baseActivity, "本期日期区间需要大于上期时间区间")
                    return
                }
                var sDate = TimeUtil.format(editList[0].tag as Long, "yyyy-MM-dd")
                var eDate = TimeUtil.format(editList[1].tag as Long, "yyyy-MM-dd")

                val endDate = Date(editList[1].tag as Long)
                val startDate = Date(editList[0].tag as Long)
                // First range lies in March and ends after the 28th: shorten the span by three days
                if (endDate.month == 2) {
                    if (endDate.date > 28 && startDate.month == 2) {
                        // Example: for 1 Mar to 31 Mar, 30 days is more than 28, so l becomes 27
                        // days.
                        if (l > DAY_1 * 28) {
                            l -= (DAY_1 * 3)
                        }
                    }
                }
                // The tapped day becomes the second start, the end is the start plus l, and the
                // selection moves to the second end slot.
                view!!.findViewById<TextView>(R.id.edit_start_2).text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
                view!!.findViewById<TextView>(R.id.edit_end_2).text = TimeUtil.format(calendar.timeInMillis + l, "yyyy-MM-dd")
                setSelectedEdit(3)
            } else if (editList[3].isSelected) {
                editList[3].tag = calendar.timeInMillis
                var l = (editList[1].tag as Long) - (editList[0].tag as Long)

                if (editList[1].text.toString() == TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")) {
                    ToastUtils.showLong(baseActivity, "上期时间区间与本期时间区间不能重合")
                    return
                }

                if ((editList[1].tag as Long) < calendar.timeInMillis) {
                    ToastUtils.showLong(baseActivity, "本期日期区间需要大于上期时间区间")
                    return
                }
                val endDate = Date(editList[1].tag as Long)
                val startDate = Date(editList[0].tag as Long)
                // First range lies in March and ends after the 28th: shorten the span by three days
                if (endDate.month == 2) {
                    if (endDate.date > 28 && startDate.month == 2) {
                        if (l > DAY_1 * 28) {
                            l -= (DAY_1 * 3)
                        }
                    }
                }
                view!!.findViewById<TextView>(R.id.edit_end_2).text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
                view!!.findViewById<TextView>(R.id.edit_start_2).text = TimeUtil.format(calendar.timeInMillis - l, "yyyy-MM-dd")
            }
        } else {
            // Picking the first start clears the first end's text but not its tag, so OK stays
            // blocked until the end is picked again.
            if (editList[0].isSelected) {
                editList[0].tag = calendar.timeInMillis
                view!!.findViewById<TextView>(R.id.edit_start).text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
                editList[1].text = ""
                setSelectedEdit(1)
            } else if (editList[1].isSelected) {
                // The end must not be before the start, and the span must be under 62 days: from 1
                // Jan, 3 Mar (61 days) passes and 4 Mar (62 days) is rejected.
                val sTime = editList[0].tag as Long
                if (calendar.timeInMillis < sTime) {
                    ToastUtils.showLong(baseActivity, "结束日期需要大于开始时间")
                    return
                }

                if (calendar.timeInMillis - sTime >= DAY_62) {
                    ToastUtils.showLong(baseActivity, "时间跨度不能大于62天")
                    return
                }
                // Only an accepted end is kept, as the second range's length is taken from it.
                editList[1].tag = calendar.timeInMillis
                view!!.findViewById<TextView>(R.id.edit_end).text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
                setSelectedEdit(2)
                // After a valid end, taps go to the second pair, starting with its start slot.
                isEnd2 = true
            }
            // Reached only on an accepted tap, or when neither first-pair slot is selected. It
            // clears the second pair's texts, so the second range must be picked again.
            view!!.findViewById<TextView>(R.id.edit_end_2).text = ""
            view!!.findViewById<TextView>(R.id.edit_start_2).text = ""
        }
    }

    /**
     * Selects only the field at position; a value outside 0..3 clears all four.
     */
    fun setSelectedEdit(position: Int) {
        editList.forEachIndexed { index, textView ->
            textView.isSelected = position == index
        }
    }

    override fun onCalendarSelectOutOfRange(calendar: com.haibin.calendarview.Calendar?) {
    }

    override fun onSelectOutOfRange(calendar: com.haibin.calendarview.Calendar?, isOutOfMinRange: Boolean) {
    }

    /**
     * Shows today's day when the month number equals the current month, otherwise the 1st. A zero
     * year and month is ignored.
     */
    override fun onMonthChange(year: Int, month: Int) {
        if (year == 0 && month == 0) return
        val day = if (mCalendarView.curMonth == month) mCalendarView.curDay else 1
        val month_day = "${month}月${day}日"
        view!!.findViewById<TextView>(R.id.tv_lunar).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_year).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_month_day).text = month_day
        view!!.findViewById<TextView>(R.id.tv_year).text = year.toString()
        view!!.findViewById<TextView>(R.id.tv_lunar).text = ""
    }

    /**
     * Returning true intercepts a day later than _calendar, so future days are not passed to
     * onCalendarSelect.
     */
    override fun onCalendarIntercept(calendar: com.haibin.calendarview.Calendar): Boolean {
        val timeInMillis = calendar.timeInMillis
        return timeInMillis > _calendar.time.time
    }

    override fun onCalendarInterceptClick(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_date_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel(CalenderViewModel::class.java)
        _calendar.time = Date(System.currentTimeMillis())
        _calendar.add(Calendar.DAY_OF_MONTH, 0)

        // Every tag starts at 0L so the `as Long` casts in onCalendarSelect do not fail before a
        // day is picked.
        view.findViewById<TextView>(R.id.edit_start).tag = 0L
        view.findViewById<TextView>(R.id.edit_end).tag = 0L
        view.findViewById<TextView>(R.id.edit_start_2).tag = 0L
        view.findViewById<TextView>(R.id.edit_end_2).tag = 0L

        // The order added must match the indices 0 to 3 used by onCalendarSelect and
        // setSelectedEdit.
        editList.add(view.findViewById(R.id.edit_start))
        editList.add(view.findViewById(R.id.edit_end))

        editList.add(view.findViewById(R.id.edit_start_2))
        editList.add(view.findViewById(R.id.edit_end_2))

        view.findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.timeLayout2).visibility = View.VISIBLE

        // edit_start is preselected, so the first tap fills the first start.
        view.findViewById<TextView>(R.id.edit_start).isSelected = true

        editList.forEach {
            it.isFocusableInTouchMode = false
        }
        // Tapping a field sets it as the target slot and chooses the pair by setting isEnd2.
        view.findViewById<TextView>(R.id.edit_start).setOnClickListener {
            setSelectedEdit(0)
            isEnd2 = false
        }

        view.findViewById<TextView>(R.id.edit_end).setOnClickListener {
            setSelectedEdit(1)
            isEnd2 = false
        }


        view.findViewById<TextView>(R.id.edit_start_2).setOnClickListener {
            setSelectedEdit(2)
            isEnd2 = true
        }

        view.findViewById<TextView>(R.id.edit_end_2).setOnClickListener {
            setSelectedEdit(3)
            isEnd2 = true
        }

        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        mCalendarView = view.findViewById<CalendarView>(R.id.calendarView)

        mCalendarView.updateCurrentDate()

        mCalendarView.setSelectSingleMode()

        view.findViewById<TextView>(R.id.tv_month_day).text = mCalendarView.curMonth.toString() + "月" + mCalendarView.curDay + "日"
        view.findViewById<TextView>(R.id.tv_year).text = year.toString()
        view.findViewById<TextView>(R.id.tv_lunar).text = "今日"
        view.findViewById<TextView>(R.id.tv_current_day).text = mCalendarView.curDay.toString()

        // Opens the year picker and shows the year in place of the month and day, hiding the lunar
        // and year labels.
        view.findViewById<TextView>(R.id.tv_month_day).setOnClickListener {
            if (!mCalendarView.isYearSelectLayoutVisible) {
                mCalendarView.showYearSelectLayout(year)
            }
            mCalendarView.showYearSelectLayout(year)
            view.findViewById<TextView>(R.id.tv_lunar).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_year).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_month_day).text = year.toString()
        }

        // Days from 2001-01-01 through 31 Dec of the current year are shown; onCalendarIntercept
        // still blocks days after today.
        mCalendarView.setRange(2001, 1, 1, mCalendarView.curYear, 12, 31)
        mCalendarView.setOnYearChangeListener {
            view.findViewById<TextView>(R.id.tv_month_day).text = it.toString()
        }

        mCalendarView.setOnCalendarInterceptListener(this)
        mCalendarView.setOnMonthChangeListener(this)
        mCalendarView.setOnCalendarSelectListener(this)
        view.findViewById<FrameLayout>(R.id.fl_current).setOnClickListener {
            mCalendarView.scrollToCurrent()
        }
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            onBackPressed()
        }
        // OK checks all four texts, shows a toast and stops at the first empty one; otherwise it
        // posts the dates and closes.
        view.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            editList.forEach {
                if (TextUtils.isEmpty(it.text)) {
                    ToastUtils.showLong(baseActivity, "没有选择完整的时间段")
                    return@setOnClickListener
                }
            }
            // Keeps the pageType from the current value, which is null when no value has been
            // posted yet.
            mViewModel.date.postValue(FilterData(pageType = mViewModel.date.value?.pageType, startTime = view.findViewById<TextView>(R.id.edit_start).text.toString(),
                    endTime = view.findViewById<TextView>(R.id.edit_end).text.toString(),
                    startTime2 = view.findViewById<TextView>(R.id.edit_start_2).text.toString(),
                    endTime2 = view.findViewById<TextView>(R.id.edit_end_2).text.toString()))

            onBackPressed()
        }
    }

    /**
     * Runs the show animation again each time the hidden fragment is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isAdded) {
            contentShow()
        }
    }

    /**
     * Hides rather than removes the fragment, so the picked dates and tags remain when it is shown
     * again. It returns true only when it did the hiding.
     */
    override fun onBackPressed(): Boolean {
        if (!isHidden) {
            contentGone()
            getBaseActivity().supportFragmentManager.beginTransaction().setCustomAnimations(0, R.anim.alpha_out).hide(this).commitAllowingStateLoss()
            return true
        }
        return false
    }

    override fun onCalendarRangeSelect(calendar: com.haibin.calendarview.Calendar, isEnd: Boolean) {
    }


}
