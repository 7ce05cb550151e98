/*
 * Shows a month picker: a horizontally snapping list of eleven years, each page a six-column grid
 * of months 1 to 12. Every year page and month cell reads the same selectedYear and selectedMonth
 * from MonthViewModel. Tapping an enabled month writes both fields and rebinds that grid, and the
 * selectedMonth setter posts a title that this fragment observes. OK posts the choice to time and
 * then hides the fragment through onBackPressed, as Cancel does. initViewModel must run before
 * anything touches mViewModel.
 */
package cn.torrelin.partner.ui.calender

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.BaseAnimFragment
import cn.torrelin.partner.ui.base.BaseViewHolder

import com.biz.util.Lists
import com.biz.util.TimeUtil
import com.chad.library.adapter.base.BaseQuickAdapter

import java.util.Calendar

class MonthFragment : BaseAnimFragment<MonthViewModel>() {

    /**
     * When a transaction shows the fragment again, call contentShow, but only while it is
     * attached.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isAdded) {
            contentShow()
        }
    }

    /**
     * Back hides the fragment instead of removing it, so the instance and its view model are kept
     * for the next show. It returns true to consume the press, or false when already hidden so
     * back falls through.
     */
    override fun onBackPressed(): Boolean {
        if (!isHidden) {

            contentGone()

            // commitAllowingStateLoss lets the hide proceed even after the activity has saved
            // state; only an exit fade is set.
            baseActivity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(0, R.anim.alpha_out)
                .hide(this)
                .commitAllowingStateLoss()

            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_month_layout, container, false)
    }

    private companion object {
        const val RED = -16729156
    }

    var year = Calendar.getInstance().get(Calendar.YEAR)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel(MonthViewModel::class.java)
        var activity = baseActivity
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        val rl_tool = view.findViewById<RelativeLayout>(R.id.rl_tool)
        rl_tool.visibility = View.GONE
        // Calendar.MONTH is zero-based while the cells hold 1 to 12, so the stored value names the
        // previous month: in March it is 2, which selects February. The year is assigned first
        // because the selectedMonth setter builds its title from selectedYear.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        mViewModel.selectedYear = year
        mViewModel.selectedMonth = Calendar.getInstance().get(Calendar.MONTH)
        // January yields 0, which has no cell, so the default falls back to December (12) of the
        // previous year.
        if (mViewModel.selectedMonth == 0) {
            mViewModel.selectedYear = year - 1
            mViewModel.selectedMonth = 12
        }
        // Holds eleven years, oldest first, from year-10 to year, so the current year sits at
        // position 10.
        val years = Lists.newArrayList<Int>()
        for (item in 10 downTo 0) {
            years.add(year - item)
        }

        val title_ = view.findViewById<TextView>(R.id.title_)
        val calendar = Calendar.getInstance()
        val currentMonth = calendar.time
        title_.setText(TimeUtil.format(currentMonth.time, "yyyy年MM月"))
        // Tapping the month-day label hides the lunar and year labels and shows the current year.
        view.findViewById<TextView>(R.id.tv_month_day).setOnClickListener {
            view.findViewById<TextView>(R.id.tv_lunar).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_year).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_month_day).setText(year.toString())
        }
        view.findViewById<FrameLayout>(R.id.fl_current).setOnClickListener {

        }
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            onBackPressed()
        }
        view.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // Joins year and month with a dash without zero padding, so a May selection posts the
            // year followed by "-5".
            mViewModel.time.postValue(mViewModel.selectedYear.toString() + "-" + mViewModel.selectedMonth)
            onBackPressed()
        }
        view.findViewById<TextView>(R.id.title_).setOnClickListener {
            view.findViewById<RecyclerView>(R.id.list).scrollToPosition(10)
        }
        view.findViewById<RecyclerView>(R.id.list).layoutManager =
            LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(view.findViewById<RecyclerView>(R.id.list))
        yearAdapter = YearAdapter(mViewModel)
        yearAdapter.setNewData(years)
        view.findViewById<RecyclerView>(R.id.list).adapter = yearAdapter
        view.findViewById<RecyclerView>(R.id.list).scrollToPosition(10)


        // Once active, LiveData delivers the value posted during setup, which replaces the initial
        // formatted title; after that the title follows every month selection.
        mViewModel.selectTime.observe(this, Observer {
            view.findViewById<TextView>(R.id.title_).setText(it)
        })
    }

    private lateinit var yearAdapter: YearAdapter

    /**
     * Binds the twelve month cells of one year. The data is fixed to 1..12 and the item count is
     * hardcoded to match it.
     */
    class MonthAdapter(val viewModel: MonthViewModel, val year: Int) :
        BaseQuickAdapter<Int, BaseViewHolder>(
            R.layout.item_month_layout,
            Lists.newArrayList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)
        ) {

        override fun getItemCount(): Int {
            return 12
        }

        var _year = Calendar.getInstance().get(Calendar.YEAR)
        var _month = Calendar.getInstance().get(Calendar.MONTH)
        override fun convert(helper: BaseViewHolder, item: Int) {
            val itemView = helper.itemView


            val month = item
            itemView.findViewById<TextView>(R.id.title).setText(month.toString())
            // A cell is highlighted only when both the page's year and the month match the shared
            // view model.
            if (year == viewModel.selectedYear && viewModel.selectedMonth == month) {
                itemView.findViewById<CardView>(R.id.cardview).setCardBackgroundColor(Color.RED)
                itemView.findViewById<TextView>(R.id.title).setTextColor(Color.WHITE)
                itemView.findViewById<TextView>(R.id.text).setTextColor(Color.WHITE)
            } else {
                itemView.findViewById<CardView>(R.id.cardview).setCardBackgroundColor(0)

                // _year and _month are taken when the adapter is built, and _month is zero-based.
                // With March (_month 2), cells 3 to 12 of this year are grey, matching the click
                // rule below.
                if (year >= _year && month > _month) {
                    itemView.findViewById<TextView>(R.id.title).setTextColor(Color.GRAY)
                    itemView.findViewById<TextView>(R.id.text).setTextColor(Color.GRAY)
                } else {
                    itemView.findViewById<TextView>(R.id.title).setTextColor(Color.BLACK)
                    itemView.findViewById<TextView>(R.id.text).setTextColor(Color.BLACK)
                }

            }
            // Greyed-out months get no click listener and cannot be selected
            if (year < _year || month <= _month) {
                helper.itemView.setOnClickListener {
                    viewModel.selectedYear = year
                    viewModel.selectedMonth = month
                    // Rebinds this year's grid so the highlight moves to the tapped cell.
                    notifyDataSetChanged()
                }
            }
        }
    }

    class YearAdapter(val viewModel: MonthViewModel) : BaseQuickAdapter<Int, BaseViewHolder>(
        R.layout.item_year_layout
    ) {

        /**
         * Each bind builds a fresh six-column grid and MonthAdapter for the bound year, so the
         * twelve months lay out in two rows of six.
         */
        override fun convert(helper: BaseViewHolder, item: Int) {

            helper.itemView.findViewById<RecyclerView>(io.dcloud.H5F5B371D.R.id.list).layoutManager =
                GridLayoutManager(helper.activity, 6)
            val monthAdapter = MonthAdapter(viewModel, item)
            helper.itemView.findViewById<RecyclerView>(io.dcloud.H5F5B371D.R.id.list).adapter = monthAdapter
            helper.itemView.findViewById<TextView>(R.id.year).setText(item.toString())
        }
    }
}
