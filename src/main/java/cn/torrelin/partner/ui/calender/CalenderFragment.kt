/*
 * Lets the user pick a date range, posts it as FilterData to the view model's date value, then
 * hides itself. Three preset tabs post a range at once that ends two days before today and goes
 * back a week, a month or a year. The fourth, custom tab is selected at start and leaves the
 * calendar in range mode: the range callbacks fill edit_start and edit_end, and the OK button
 * posts them. Two tab listeners run on each selection: one posts the presets, the other swaps the
 * overlay on the calendar's layout. _calendar and year keep their values between uses, because
 * closing hides the fragment rather than removing it.
 */
package cn.torrelin.partner.ui.calender

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import cn.torrelin.partner.R
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.ui.base.BaseAnimFragment
import cn.torrelin.partner.widget.calendar.CustomRangeMonthView
import cn.torrelin.partner.widget.calendar.CustomRangeWeekView
import com.biz.util.DrawableHelper
import com.biz.util.LogUtil
import com.biz.util.TimeUtil
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.CalendarView
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.HashMap
import java.util.Scanner
import com.haibin.calendarview.Calendar as HaibinCalendar

/**
 * Acts as the calendar view's intercept and range listener itself; onViewCreated registers it for
 * both.
 */
class CalenderFragment : BaseAnimFragment<CalenderViewModel>(), CalendarView.OnCalendarInterceptListener, CalendarView.OnCalendarRangeSelectListener {
    /**
     * Taps on days that onCalendarIntercept blocks come here and are dropped.
     */
    override fun onCalendarInterceptClick(
        calendar: HaibinCalendar?,
        isClick: Boolean
    ) {

    }



    override fun onCalendarSelectOutOfRange(calendar: HaibinCalendar?) {

    }

    /**
     * A range that breaks the limits set by setSelectRange gives the user no feedback.
     */
    override fun onSelectOutOfRange(calendar: HaibinCalendar?, isOutOfMinRange: Boolean) {

    }

    /**
     * 3600000 × 24 = 86,400,000 ms, one day; nine days is 777,600,000 ms, still inside Int range.
     */
    val DAY_1 = 3600000 * 24
    val DAY_9 = 3600000 * 24 * 9
    private val _calendar = Calendar.getInstance()
    lateinit var mCalendarView: CalendarView
    /**
     * Starts at the current year; onCalendarSelect updates it, and the header tap opens the year
     * list at this value.
     */
    private var year = Calendar.getInstance().get(Calendar.YEAR)
    private companion object{
        const val RED = -16729156
    }

    /**
     * The first tap of a range (isEnd false) fills edit_start and the closing tap fills edit_end,
     * both as yyyy-MM-dd. These texts are what btn_ok posts. view!! relies on the callback coming
     * only while the view exists.
     */
    override fun onCalendarRangeSelect(calendar: HaibinCalendar, isEnd: Boolean) {
        if (!isEnd) {
            view!!.findViewById<TextView>(R.id.edit_start).text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
        } else {
            view!!.findViewById<TextView>(R.id.edit_end).text = TimeUtil.format(calendar.timeInMillis, "yyyy-MM-dd")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_date_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before any listener is set, since the tab and OK handlers post through mViewModel.
        initViewModel(CalenderViewModel::class.java)
        // Added before the tabs exist, so it also gets the initial selection of the fourth tab,
        // which matches no branch here and posts nothing.
        view.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        // _calendar is a field shared by every tap; it is reset to now first so
                        // adds from an earlier tap do not pile up.
                        _calendar.timeInMillis = System.currentTimeMillis()
                        // The end of every preset range is two days before today.
                        _calendar.add(Calendar.DAY_OF_MONTH, -2)
                        val endTime = TimeUtil.format(_calendar.timeInMillis, "yyyy-MM-dd").toString()//结束时间
                        // The begin is seven days before the end. If today is the 20th, the end is
                        // the 18th and the begin the 11th.
                        _calendar.add(Calendar.DAY_OF_MONTH, -7)
                        val beginTime = TimeUtil.format(_calendar.timeInMillis, "yyyy-MM-dd").toString()
                        // postValue delivers on the main thread after this handler returns, so
                        // observers still get the range after the fragment hides.
                        mViewModel.date.postValue(FilterData(startTime = beginTime, endTime = endTime))
                        onBackPressed()
                    }
                    1 -> {
                        _calendar.timeInMillis = System.currentTimeMillis()
                        _calendar.add(Calendar.DAY_OF_MONTH, -2)
                        val endTime = TimeUtil.format(_calendar.timeInMillis, "yyyy-MM-dd").toString()//结束时间
                        // Calendar.add clamps the day to the target month's length, so an end on
                        // the 31st after a 30-day month begins on the 30th.
                        _calendar.add(Calendar.MONTH, -1)//得到一个月前的时间Calendar
                        val beginTime = TimeUtil.format(_calendar.timeInMillis, "yyyy-MM-dd").toString()
                        mViewModel.date.postValue(FilterData(startTime = beginTime, endTime = endTime))
                        onBackPressed()
                    }
                    2 -> {
                        _calendar.timeInMillis = System.currentTimeMillis()
                        _calendar.add(Calendar.DAY_OF_MONTH, -2)
                        val endTime = TimeUtil.format(_calendar.timeInMillis, "yyyy-MM-dd").toString()//结束时间
                        // A year back from the end date; as with months, an end on the 29th of
                        // February moves to the 28th.
                        _calendar.add(Calendar.YEAR, -1)//得到一年前的时间Calendar
                        val beginTime = TimeUtil.format(_calendar.timeInMillis, "yyyy-MM-dd").toString()
                        mViewModel.date.postValue(FilterData(startTime = beginTime, endTime = endTime))
                        onBackPressed()
                    }
                }
            }

        })

        // The fields show dates only. Making them not focusable in touch mode keeps a tap from
        // starting text entry, so only the calendar's range callback changes them.
        view.findViewById<TextView>(R.id.edit_start).isFocusableInTouchMode = false
        view.findViewById<TextView>(R.id.edit_end).isFocusableInTouchMode = false
        view.findViewById<TextView>(R.id.edit_start_2).isFocusableInTouchMode = false
        view.findViewById<TextView>(R.id.edit_end_2).isFocusableInTouchMode = false
        baseActivity.window.run { setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) }

        mCalendarView = view.findViewById(R.id.calendarView)
        HashMap<String, HaibinCalendar>()
        mCalendarView.curMonth
        mCalendarView.setOnCalendarRangeSelectListener(this)
        mCalendarView.setOnCalendarInterceptListener(this)
        mCalendarView.updateCurrentDate()
        mCalendarView.setSelectRangeMode()
        mCalendarView.setSelectRange(1,-1)
        mCalendarView.setWeekView(CustomRangeWeekView::class.java)
        mCalendarView.setMonthView(CustomRangeMonthView::class.java)
        // The header starts on today's month and day, with the lunar line showing the "today"
        // label in its place.
        view.findViewById<TextView>(R.id.tv_month_day).text = "${mCalendarView.curMonth}月${mCalendarView.curDay}日"
        view.findViewById<TextView>(R.id.tv_lunar).text = "今日"
        view.findViewById<TextView>(R.id.tv_current_day).text = "${mCalendarView.curDay}"
        // Opens the year grid at the last selected year. It hides the lunar and year labels and
        // shows the year alone in the header until a day is selected again.
        view.findViewById<TextView>(R.id.tv_month_day).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!mCalendarView.isYearSelectLayoutVisible) {
                    mCalendarView.showYearSelectLayout(year)
                }
                mCalendarView.showYearSelectLayout(year)
                view.findViewById<TextView>(R.id.tv_lunar).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_year).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_month_day).text = "$year"
            }
        })
        // Dates can be browsed from 2001-01-01 through December 31 two years after the current
        // year, so for year Y the last day is the end of Y+2.
        mCalendarView.setRange(2001,1,1,mCalendarView.curYear+2,12,31)
        mCalendarView.setOnYearChangeListener(object : CalendarView.OnYearChangeListener{
            // The parameter shadows the field, so browsing years changes only the header text and
            // leaves the stored year as it was.
            override fun onYearChange(year: Int) {
                view.findViewById<TextView>(R.id.tv_month_day).text = "$year"
            }

        })
        mCalendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: HaibinCalendar?) {
            }

            // Brings back the labels that the header tap hid and shows the chosen day's month/day,
            // year and lunar text. Storing calendar.year makes the next header tap open at this
            // year.
            override fun onCalendarSelect(calendar: HaibinCalendar?, isClick: Boolean) {
                val text = "${calendar!!.month}月${calendar.day}日"
                view.findViewById<TextView>(R.id.tv_lunar).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_year).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_month_day).text = "$text"
                view.findViewById<TextView>(R.id.tv_year).text = "${calendar.year}"
                view.findViewById<TextView>(R.id.tv_lunar).text = calendar.lunar
                year = calendar.year
            }
        })
        view.findViewById<FrameLayout>(R.id.fl_current).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Jumps the calendar back to today's month.
                mCalendarView.scrollToCurrent()
            }
        })
        // The tab order gives positions 0 to 3, which both tab listeners switch on: week, month
        // and year presets, then custom. Only the custom tab is added as selected.
        view.findViewById<TabLayout>(R.id.tabs).addTab(view.findViewById<TabLayout>(R.id.tabs).newTab().setText("周查询"),false)
        view.findViewById<TabLayout>(R.id.tabs).addTab(view.findViewById<TabLayout>(R.id.tabs).newTab().setText("月查询"),false)
        view.findViewById<TabLayout>(R.id.tabs).addTab(view.findViewById<TabLayout>(R.id.tabs).newTab().setText("年查询"),false)
        view.findViewById<TabLayout>(R.id.tabs).addTab(view.findViewById<TabLayout>(R.id.tabs).newTab().setText("自定义"),true)
        // Added after the tabs, so it does not run for the initial selection; the overlay then
        // stays as the layout defines it until the user changes tabs.
        view.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab!!.position) {
                    // Custom tab: clears the foreground, and the touch listener returns false so
                    // touches on the layout are not consumed.
                    3 -> {
                        view.findViewById<FrameLayout>(R.id.layout).foreground = DrawableHelper.getDrawable(baseActivity, R.color.color_transparent)
                        view.findViewById<FrameLayout>(R.id.layout).setOnTouchListener(object : View.OnTouchListener {
                            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                                return false
                            }
                        })
                    }
                    // Preset tabs: draws the color_white_transparent_80 foreground over the
                    // layout, and the listener consumes touches that reach the layout itself.
                    0,1,2 -> {
                        view.findViewById<FrameLayout>(R.id.layout).foreground = DrawableHelper.getDrawable(baseActivity, R.color.color_white_transparent_80)
                        view.findViewById<FrameLayout>(R.id.layout).setOnTouchListener(object : View.OnTouchListener {
                            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                                return true
                            }
                        })
                    }
                }
            }

        })
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hides without posting, so the previous date value stays in effect.
                onBackPressed()
            }

        })
        // Posts the picked range of edit_start and edit_end as they stand, then closes.
        view.findViewById<TextView>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener{
            // Nothing checks that both ends were picked; an unpicked field posts whatever text it
            // holds.
            override fun onClick(v: View?) {
                mViewModel.date.postValue(FilterData(
                    startTime = view.findViewById<TextView>(R.id.edit_start).text.toString(),
                    endTime = view.findViewById<TextView>(R.id.edit_end).text.toString()
                ))
                onBackPressed()
            }

        })
    }

    /**
     * Returning true blocks the day. The listed days of the month are blocked in every month and
     * year, and every other day passes. The two Calendar instances serve only the log line.
     */
    override fun onCalendarIntercept(calendar: HaibinCalendar): Boolean {
        val calendarInterceptDates = Calendar.getInstance()
        val calendarDate = Calendar.getInstance()
        calendarDate.add(Calendar.DAY_OF_MONTH, -1)
        LogUtil.print("${calendar.timeInMillis} ${calendarInterceptDates.time.time}")
        when (calendar.day) {
            1,3,6,11,12,15,20,26 -> return true
        }
        return false
    }

    override fun onBackPressed(): Boolean {
        // Only acts while visible, so a second call, such as the back key after a tab has already
        // closed the fragment, returns false and does nothing.
        if (!isHidden) {
            contentGone()
            // commitAllowingStateLoss does not throw if the activity has already saved its state.
            // hide keeps the fragment and its fields for the next show.
            baseActivity.supportFragmentManager.beginTransaction().setCustomAnimations(0, R.anim.alpha_out).hide(this).commitAllowingStateLoss()
            return true
        }
        return false
    }

    private fun convertStreamToString(inputStream: InputStream): String? {
        var ret: String? = null
        try {
            // The "\A" delimiter matches only at the start of input, so the whole stream comes
            // back as one token. An empty stream has no token and gives null.
            val s = Scanner(inputStream, "UTF-8").useDelimiter("\\A")
            if (s.hasNext()) ret = s.next()
            // The stream is closed only on this path. If close throws, the trace is printed and
            // the text already read is still returned.
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * Builds a day with its own scheme color and text, then adds one empty Scheme and two labelled
     * schemes that share the same color constant.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): HaibinCalendar {
        val calendar = HaibinCalendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        calendar.addScheme(HaibinCalendar.Scheme())
        calendar.addScheme(0xFF008800.toInt(), "假")
        calendar.addScheme(0xFF008800.toInt(), "节")
        return calendar
    }
}
