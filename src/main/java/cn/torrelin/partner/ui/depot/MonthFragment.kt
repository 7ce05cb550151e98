/*
 * Shows a month picker where the user picks a start month and an end month and hands the pair back
 * through the view model. Eleven years, ending with the current one, page horizontally, and each
 * year page holds a grid of twelve month cells. Tapping an allowed cell does three things: it
 * stores that month's time as startTime or endTime, depending on isEnd, records the selected year
 * and month, and calls setTime. The fragment observes time to check the pair's order, write the
 * month into the active field and move the focus from start to end. The OK button posts both field
 * texts as selectTime and hides the fragment.
 */
package cn.torrelin.partner.ui.depot

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.ui.base.BaseAnimFragment
import cn.torrelin.partner.ui.base.BaseViewHolder

import com.biz.util.Lists
import com.biz.util.TimeUtil
import com.biz.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

import java.util.Calendar

class MonthFragment:BaseAnimFragment<MonthViewModel>() {
     var year = Calendar.getInstance().get(Calendar.YEAR)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_month_layout,container,false);
    }

    private lateinit var yearAdapter:YearAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel(MonthViewModel::class.java);
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        view.findViewById<RelativeLayout>(R.id.rl_tool).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.timeLayout).visibility = View.VISIBLE
        val calendar = Calendar.getInstance()
        val currYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based while the cells use 1 to 12, so storing it unchanged
        // preselects the previous month: in March MONTH is 2, giving February. January gives 0,
        // which becomes December of the prior year.
        mViewModel.selectedYear = currYear
        mViewModel.selectedMonth = calendar.get(Calendar.MONTH)
        if(mViewModel.selectedMonth == 0){
            mViewModel.selectedYear -= 1
            mViewModel.selectedMonth = 12;
        }
        // Holds currYear-10 through currYear, oldest first, so the list has eleven entries and
        // position 10 is the current year; both scrollToPosition(10) calls rely on that.
        val years:MutableList<Int> = Lists.newArrayList()
        for(i in 10 downTo 0){
            years.add(currYear-i)
        }
        view.findViewById<TextView>(R.id.title_).text = mViewModel.selectedYear.toString() +"年"+mViewModel.selectedMonth+"月";
        view.findViewById<TextView>(R.id.tv_month_day).setOnClickListener {
            view.findViewById<TextView>(R.id.tv_lunar).visibility = View.GONE;
            view.findViewById<TextView>(R.id.tv_year).visibility = View.GONE;
            view.findViewById<TextView>(R.id.tv_month_day).text =  currYear.toString()
        };
        view.findViewById<FrameLayout>(R.id.fl_current).setOnClickListener {  };
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onBackPressed() }
        view.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // Both fields must be non-empty. Only the last two FilterData arguments are filled,
            // with the raw field texts, and the picker hides only when both are present.
            if(!TextUtils.isEmpty(view.findViewById<EditText>(R.id.edit_start).text) && !TextUtils.isEmpty(view.findViewById<EditText>(R.id.edit_end).text)){
                mViewModel.selectTime.postValue(FilterData(null,null,null,null,null,
                    view.findViewById<EditText>(R.id.edit_start).text.toString(), view.findViewById<EditText>(R.id.edit_end).text.toString()));
                onBackPressed();
            }else{
                ToastUtils.showLong(baseActivity,"没有选择完整的时间段");
            }
        }
        // Tapping the title jumps back to position 10, the current year's page.
        view.findViewById<TextView>(R.id.title_).setOnClickListener {
            view.findViewById<RecyclerView>(R.id.list).scrollToPosition(10);
        };
        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(baseActivity,LinearLayoutManager.HORIZONTAL,false);
        // Makes the horizontal list settle on one year page at a time.
        PagerSnapHelper().attachToRecyclerView(view.findViewById(R.id.list))
        yearAdapter = YearAdapter(mViewModel)
        yearAdapter.setNewData(years.toList());
        view.findViewById<RecyclerView>(R.id.list).adapter = yearAdapter;
        view.findViewById<RecyclerView>(R.id.list).scrollToPosition(10);
        // The start field begins marked, matching the observer's else branch, which fills
        // edit_start whenever isEnd is false.
        view.findViewById<EditText>(R.id.edit_start).isSelected = true;
        // Each field's click marks it, unmarks the other and sets isEnd, which decides where
        // MonthAdapter stores the picked time and which field the observer fills.
        view.findViewById<EditText>(R.id.edit_start).setOnClickListener {
            it.isSelected = true;
            view.findViewById<EditText>(R.id.edit_end).isSelected = false;
            mViewModel.isEnd = false;
        }
        view.findViewById<EditText>(R.id.edit_end).setOnClickListener {
            it.isSelected = true;
            view.findViewById<EditText>(R.id.edit_start).isSelected = false;
            mViewModel.isEnd = true;
        }
        mViewModel.time.observe(this,androidx.lifecycle.Observer {
            //设置选中时间
            yearAdapter.notifyDataSetChanged();
            //设置标题
            view.findViewById<TextView>(R.id.title_).text = TimeUtil.format(it,"yyyy-M","yyyy年MM月");
            // The pick is accepted while either time is still 0 or endTime is strictly earlier
            // than startTime: start 2023-05 with end 2023-03 passes, end 2023-06 does not. On
            // failure the marked field is emptied, its time reset to 0, and no text is written.
            if(mViewModel.endTime != 0L &&
                mViewModel.startTime != 0L &&
                mViewModel.endTime >= mViewModel.startTime){
                if(view.findViewById<EditText>(R.id.edit_end).isSelected){
                    view.findViewById<EditText>(R.id.edit_end).setText("")
                    mViewModel.endTime = 0L;
                }else if(view.findViewById<EditText>(R.id.edit_start).isSelected){
                    view.findViewById<EditText>(R.id.edit_start).setText("")
                    mViewModel.startTime = 0L;
                }
                yearAdapter.notifyDataSetChanged();
                ToastUtils.showLong(baseActivity,"上期时间应该小于本期时间")
                return@Observer;
            }
            // After a start pick, performClick on edit_end runs that field's listener, so the end
            // field becomes marked and isEnd true before the next pick.
            if(mViewModel.isEnd){
                view.findViewById<EditText>(R.id.edit_end).setText(it)
            }else {
                view.findViewById<EditText>(R.id.edit_start).setText(it);
                view.findViewById<EditText>(R.id.edit_end).performClick();
                mViewModel.isEnd = true;
            }
        });
    }

    /**
     * Hides rather than removes the fragment, with alpha_out as the exit animation;
     * commitAllowingStateLoss lets the commit run even after state is saved. Returns true only
     * when the fragment was visible.
     */
    override fun onBackPressed(): Boolean {
        if(!isHidden){
            contentGone()
            baseActivity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(0,R.anim.alpha_out)
                .hide(this).commitAllowingStateLoss()
            return true
        }
        return false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again while it is attached calls contentShow, the counterpart of
        // the contentGone call made when it was hidden.
        if(!hidden && isAdded){
            contentShow()
        }
    }




    /**
     * Binds one year per page. Each bind builds a fresh 6-column grid with a new MonthAdapter over
     * that year's twelve months, so refreshing a page redraws its month colours from the view
     * model.
     */
    class YearAdapter(val viewModel:MonthViewModel):BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_year_layout){
        override fun convert(helper: BaseViewHolder, item: Int) {
            helper.findViewById<RecyclerView>(R.id.list).layoutManager = GridLayoutManager(helper.activity,6)
            helper.findViewById<RecyclerView>(R.id.list).adapter = MonthAdapter(viewModel,getList(item));
            helper.findViewById<TextView>(R.id.year).text = item.toString();
        }

        /**
         * Builds months 1 to 12 for the year, each with its time parsed from a string such as
         * 2024-3 in the yyyy-M pattern.
         */
        fun getList(year:Int):MutableList<MonthEntity>{
            val result:MutableList<MonthEntity> = Lists.newArrayList()
            for(month in 1..12){
                result.add(MonthEntity(year,month,TimeUtil.parse(year.toString() +"-"+month,"yyyy-M")))
            }
            return result;
        }
    }

    class MonthAdapter(val viewModel: MonthViewModel,datas:MutableList<MonthEntity>):BaseQuickAdapter<MonthEntity, BaseViewHolder>(R.layout.item_month_layout,datas){

        /**
         * _year and _month are read when the adapter is built, and _month is zero-based. Compared
         * with the 1-based item.month, the test item.month <= _month covers only months before the
         * current one: in May _month is 4, so months 1 to 4 count as past and May does not.
         */
        var _year = Calendar.getInstance().get(Calendar.YEAR)
        var _month = Calendar.getInstance().get(Calendar.MONTH)
        override fun convert(helper: BaseViewHolder, item: MonthEntity) {
            helper.itemView.findViewById<TextView>(R.id.title).text = item.month.toString();
            // The selected cell is red with white text. Other cells are transparent, grey for the
            // current and later months of the current year, and black otherwise.
            if(item.year == viewModel.selectedYear && viewModel.selectedMonth == item.month){
                helper.itemView.findViewById<CardView>(R.id.cardview).setCardBackgroundColor(Color.RED)
                helper.itemView.findViewById<TextView>(R.id.title).setTextColor(Color.WHITE);
                helper.itemView.findViewById<TextView>(R.id.text).setTextColor(Color.WHITE);
            }else{
                helper.itemView.findViewById<CardView>(R.id.cardview).setCardBackgroundColor(Color.TRANSPARENT)
                if(item.year >= _year && item.month > _month){
                    helper.itemView.findViewById<TextView>(R.id.title).setTextColor(Color.GRAY);
                    helper.itemView.findViewById<TextView>(R.id.text).setTextColor(Color.GRAY);
                }else{
                    helper.itemView.findViewById<TextView>(R.id.title).setTextColor(Color.BLACK);
                    helper.itemView.findViewById<TextView>(R.id.text).setTextColor(Color.BLACK);
                }
            }
            // Only past months get a click listener. Because the year list stops at the current
            // year, item.year < _year covers every earlier year in full.
            if(item.year <_year || item.month <= _month)
            helper.itemView.setOnClickListener {
                // isEnd sends the cell's time into startTime or endTime before setTime, so the
                // observer's order check sees the new value.
                if(!viewModel.isEnd) {
                    viewModel.startTime = item.time
                }else{
                    viewModel.endTime = item.time
                }
                viewModel.selectedYear = item.year;
                viewModel.selectedMonth = item.month;
                // Passes the pick as a yyyy-M string, the pattern the fragment's observer reads
                // when it formats the title.
                viewModel.setTime(viewModel.selectedYear.toString() +"-"+viewModel.selectedMonth)
                notifyDataSetChanged();
            }
        }

        /**
         * Fixed at 12, the same count getList produces for every year.
         */
        override fun getItemCount(): Int {
            return 12
        }


    }
}
