/*
 * Lets the user pick a start day and an end day on a calendar, then hands the pair back through
 * the view model. Taps on the calendar arrive in onCalendarSelect. It writes the day into
 * whichever text field is active, moves from start to end after the first pick, and clears a field
 * when the range breaks its rules. The shared flag mViewModel.isEnd, set by the two fields' click
 * handlers, decides which field a tap fills. Confirm posts both strings as FilterData, and both
 * confirm and cancel hide the fragment rather than remove it.
 */
package cn.torrelin.partner.ui.balance

import android.text.TextUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import cn.torrelin.partner.R
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.ui.base.BaseAnimFragment
import cn.torrelin.partner.ui.calender.CalenderViewModel

import com.biz.util.TimeUtil
import com.biz.util.ToastUtils
import com.haibin.calendarview.CalendarView

import kotlinx.android.synthetic.main.fragment_date_layout.view.*

import java.util.Calendar
import java.util.Date

class CalenderFragment : BaseAnimFragment<CalenderViewModel>(),
    CalendarView.OnCalendarInterceptListener,
    CalendarView.OnCalendarRangeSelectListener,
    CalendarView.OnCalendarSelectListener,
    CalendarView.OnMonthChangeListener {

    private companion object {
        const val RED = -0xff4444
    }


    lateinit var mCalendarView: CalendarView/* 自定义日期 */
    /**
     * Scratch calendar used only by onCalendarIntercept, which resets it to the current time on
     * every call.
     */
    private val _calendar = Calendar.getInstance()

    /**
     * Year at construction time. The header and the year picker start from it, and it is not
     * updated when the month changes.
     */
    private var year: Int = Calendar.getInstance().get(Calendar.YEAR)//默认选中年

    override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {
    }

    override fun onSelectOutOfRange(calendar: com.haibin.calendarview.Calendar?, isOutOfMinRange: Boolean) {
    }

    override fun onCalendarSelectOutOfRange(calendar: com.haibin.calendarview.Calendar?) {
    }

    /**
     * While isEnd is false the tap fills the start field. It then clicks the end field, and that
     * click handler sets isEnd true and moves the selected mark, so the next tap fills the end.
     */
    override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
        if (!mViewModel.isEnd) {
            view!!.edit_start.text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
            view!!.edit_end.performClick()
        } else {
            view!!.edit_end.text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
        }

        // Parsed after the write, so the new value is included. An empty field parses to 0, and
        // the order check skips that case.
        val end = TimeUtil.parse(view!!.edit_end.text.toString(), "yyyy-MM-dd")
        val start = TimeUtil.parse(view!!.edit_start.text.toString(), "yyyy-MM-dd")

        if (start != 0L && end != 0L && start > end) {//开始时间应该小于或等于结束时间
            ToastUtils.showLong(baseActivity, "开始时间应该小于或等于结束时间")
            // After a start pick, the click above has already selected the end field, so an
            // out-of-order pair clears the end and keeps the new start.
            if (view!!.edit_start.isSelected) {
                view!!.edit_start.text = ""
            } else if (view!!.edit_end.isSelected) {
                view!!.edit_end.text = ""
            }
        }

        // 62 days is 5,356,800,000 ms, beyond Int range. The 1000L keeps the product a Long.
        // An empty start parses to 0 and is not a span.
        if (start != 0L && end - start >= 62 * 24 * 60 * 60 * 1000L) {
            ToastUtils.showLong(baseActivity, "时间跨度不能大于62天")

            if (view!!.edit_start.isSelected) {
                view!!.edit_start.text = ""
            } else if (view!!.edit_end.isSelected) {
                view!!.edit_end.text = ""
            }
        }
    }

    override fun onCalendarInterceptClick(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
    }

    override fun onMonthChange(year: Int, month: Int) {
        // A 0/0 pair carries no month to show, so the header is left as it is.
        if (year == 0 && month == 0) {
            return
        }
        // Only the month is compared, not the year. Example: with the current month 5, showing
        // month 3 gives 3月1日, and showing month 5 of any year gives today's day number.
        val day = if (mCalendarView.curMonth == month) {
            mCalendarView.curDay
        } else 1
        val text = month.toString() + "月" + day + "日"
        view!!.tv_lunar.visibility = View.VISIBLE
        view!!.tv_year.visibility = View.VISIBLE
        view!!.tv_month_day.text = text
        view!!.tv_year.text = year.toString()
        view!!.tv_lunar.text = ""
    }

    /**
     * Writes the first end of a range into the start field and the second into the end field, with
     * no order or span check.
     */
    override fun onCalendarRangeSelect(calendar: com.haibin.calendarview.Calendar, isEnd: Boolean) {
        if (!isEnd) {
            view!!.edit_start.text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
        } else {
            view!!.edit_end.text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
        }
    }

    /**
     * Returns true for any day whose millis exceed this moment minus one day. A day stamped at its
     * start is below that only if it is yesterday or earlier, so today and later days return true.
     */
    override fun onCalendarIntercept(calendar: com.haibin.calendarview.Calendar): Boolean {
        _calendar.time = Date(System.currentTimeMillis())
        _calendar.add(Calendar.DAY_OF_MONTH, -1)
        return calendar.timeInMillis > _calendar.time.time
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_date_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any handler below touches mViewModel.
        initViewModel(CalenderViewModel::class.java)

        view.tabs.visibility = View.GONE

        view.tv_start.text = ""
        view.edit_start.tag = 0L
        view.edit_end.tag = 0L

        // With touch focus off, a tap only runs the click handler and no keyboard opens. The
        // soft-input mode set below keeps it hidden as well.
        view.edit_start.isFocusableInTouchMode = false
        view.edit_end.isFocusableInTouchMode = false
        view.edit_start_2.isFocusableInTouchMode = false
        view.edit_end_2.isFocusableInTouchMode = false

        // Start is marked selected at first, matching the start-filling path taken while isEnd is
        // false.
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

        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        mCalendarView = view.calendarView
        mCalendarView.apply {
            updateCurrentDate()

            setSelectSingleMode()

            view.tv_month_day.text =
                mCalendarView.curMonth.toString() + "月" + mCalendarView.curDay + "日"

            view.tv_year.text = year.toString()
            view.tv_lunar.text = "今日"
            view.tv_current_day.text = mCalendarView.curDay.toString()

            view.tv_month_day.setOnClickListener {
                if (!mCalendarView.isYearSelectLayoutVisible) {
                    mCalendarView.showYearSelectLayout(year)
                }
                mCalendarView.showYearSelectLayout(year)
                view.tv_lunar.visibility = View.GONE
                view.tv_year.visibility = View.GONE
                view.tv_month_day.text = "$year"
            }

            // Limits the calendar to the span from the first day of 2001 to the last day of the
            // current year.
            setRange(2001, 1, 1, curYear, 12, 31)
            // While the year picker is open, the header follows the year being browsed.
            setOnYearChangeListener {
                view.tv_month_day.text = it.toString()
            }

            setOnCalendarRangeSelectListener(this@CalenderFragment)
            setOnCalendarInterceptListener(this@CalenderFragment)
            setOnMonthChangeListener(this@CalenderFragment)
            setOnCalendarSelectListener(this@CalenderFragment)

            // Tapping the current-day badge scrolls the calendar back to today.
            view.fl_current.setOnClickListener { mCalendarView.scrollToCurrent() }

            view.btn_cancel.setOnClickListener {
                onBackPressed()
            }
            view.btn_ok.setOnClickListener {
                // Both fields must hold text. The posted FilterData carries them as its sixth and
                // seventh arguments, with every other slot null.
                if (TextUtils.isEmpty(view.edit_start.text) or TextUtils.isEmpty(view.edit_end.text)) {
                    ToastUtils.showLong(baseActivity, "没有选择完整的时间段")
                } else {
                    mViewModel.date.postValue(
                        FilterData(
                            null, null, null, null, null,
                            view.edit_start.text.toString(), view.edit_end.text.toString(),
                            null, null, null
                        )
                    )
                    onBackPressed()
                }
            }
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Replays the entry through contentShow only when the fragment is shown again while still
        // attached.
        if (!hidden && isAdded) {
            contentShow()
        }
    }

    /**
     * Hides instead of removing, so the fields keep their text for the next showing. Returns false
     * when already hidden, leaving the back press to the caller. commitAllowingStateLoss lets the
     * hide go through even after state has been saved.
     */
    override fun onBackPressed(): Boolean {
        return if (!isHidden) {
            contentGone()
            getBaseActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(0, R.anim.alpha_out)
                .hide(this).commitAllowingStateLoss()
            true
        } else false
    }

}
