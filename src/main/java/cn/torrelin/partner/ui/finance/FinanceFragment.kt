/*
 * Shows a scrolling finance summary screen with a three-column tile grid, two groups of headline
 * figures, and a line and a bar chart over a daily list, all filled from the FinanceViewModel's
 * data LiveData. onAttach creates the view model. onViewCreated then builds the views, shows '-'
 * tiles and subscribes. Each successful Resource rebuilds the grid adapter, sets the figures and
 * passes the daily list to setChartData. The drawable field is shared between onViewCreated and
 * its scroll listener, which fades the app bar background in as the content scrolls.
 */
package cn.torrelin.partner.ui.finance

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.toColor
import cn.torrelin.partner.model.TitleEntity
import cn.torrelin.partner.model.FinanceChartEntity
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.divider.WhiteDivider3GridItemDecoration
import cn.torrelin.partner.ui.holder.initBarChart
import cn.torrelin.partner.ui.holder.initLineChart
import cn.torrelin.partner.ui.holder.setData
import cn.torrelin.partner.widget.chart.RMBValueFormatter

import com.biz.util.DrawableHelper
import com.biz.util.Lists
import com.biz.util.TimeUtil
import com.biz.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.gyf.immersionbar.ImmersionBar

import java.util.Calendar

class FinanceFragment : IBaseFragment<FinanceViewModel>() {

    /**
     * Makes the status bar transparent over the app bar, with light status icons, so the coloured
     * header shows behind them.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_transparent)
            .titleBar(io.dcloud.H5F5B371D.R.id.appbar)
            .statusBarDarkFont(false)
            .init()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Done here, before onViewCreated, because onViewCreated dereferences mViewModel with !!
        // when it subscribes.
        initViewModel(FinanceViewModel::class.java)
    }

    /**
     * The app bar's background, whose alpha (0 to 255) is driven by the scroll listener; it is
     * assigned in onViewCreated before that listener is registered.
     */
    private lateinit var drawable: Drawable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_finance_all, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        drawable = DrawableHelper.getDrawable(v.context, R.color.base_color_finance)
        // Starts fully transparent, so the header has no background while the content is at the
        // top.
        drawable.alpha = 0
        ViewCompat.setBackground(mAppBarLayout!!, drawable)
        mToolbar!!.setOnClickListener { baseActivity.onBackPressed() }
        baseActivity.window.setBackgroundDrawableResource(R.color.white)
        setTitle("结算数据")
        val instance = Calendar.getInstance()
        // Two days before today; formatted once and shown in both date labels, the second wrapped
        // in parentheses.
        instance.add(Calendar.DATE, -2)
        mToolbar!!.setNavigationIcon(R.drawable.ic_back_white)
        mToolbar!!.setTitleTextColor(Color.WHITE)

        val s = TimeUtil.format(instance.time.time, "yyyy年MM月d日")
        v.findViewById<TextView>(R.id.tv_date_1).setText(s)
        v.findViewById<TextView>(R.id.tv_date_2).setText("($s)")

        v.findViewById<RecyclerView>(R.id.list1).layoutManager = GridLayoutManager(baseActivity, 3)
        v.findViewById<RecyclerView>(R.id.list1).addItemDecoration(WhiteDivider3GridItemDecoration(baseActivity))
        // The grid sits inside the NestedScrollView, so its own nested scrolling is off and the
        // outer view does all the scrolling.
        v.findViewById<RecyclerView>(R.id.list1).isNestedScrollingEnabled = false
        v.findViewById<RecyclerView>(R.id.list1).isFocusableInTouchMode = false
        // Fade the app bar background in over the first 100dp of scrolling
        v.findViewById<NestedScrollView>(R.id.nest).setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            var y = scrollY.toFloat()
            // The threshold in pixels for the screen density, e.g. 300 at density 3; a scrollY of
            // 150 then gives alpha 127, and anything from 300 up is clamped to 255.
            val dimension = Utils.dip2px(context, 100f)
            if (y > dimension) y = dimension.toFloat()
            drawable.alpha = (y / dimension * 255).toInt()
        }
        v.findViewById<TextView>(R.id.detail).setOnClickListener { FragmentParentActivity.startActivity(baseActivity, FinanceDetailFragment::class.java, false) }
        v.findViewById<TextView>(R.id.text_2).setOnClickListener { FragmentParentActivity.startActivity(baseActivity, DeliveryDetailFragment::class.java, false) }

        initBarChart(v.findViewById(R.id.bar_chart))
        initLineChart(v.findViewById(R.id.line_chart))

        v.findViewById<LineChart>(R.id.line_chart).animateY(1000, Easing.EaseInOutQuad)
        v.findViewById<BarChart>(R.id.bar_chart).animateY(1000, Easing.EaseInOutQuad)

        // Three tiles with '-' values, so the grid has content before the first response; on
        // success the whole adapter is replaced.
        val list = Lists.newArrayList<TitleEntity>()
        list.add(TitleEntity("烟销售额", "-"))
        list.add(TitleEntity("烟毛利额", "-"))
        list.add(TitleEntity("烟毛利率", "-"))
        v.findViewById<RecyclerView>(R.id.list1).adapter = IAdapter(list)

        // The fragment is the lifecycle owner. Every emission goes to error(it) first. On success,
        // the payload and its clearingList and dispatchList are dereferenced with !!, and the grid
        // gets a new adapter rather than an updated list.
        mViewModel!!.data.observe(this) {
            error(it)
            if (isSuccess(it)) {
                val data = it.data!!

                v.findViewById<RecyclerView>(R.id.list1).adapter = IAdapter(data.clearingList!!.getSubList())

                v.findViewById<TextView>(R.id.total).text = data.clearingList!!.getProfitA()
                v.findViewById<TextView>(R.id.sale).text = data.clearingList!!.getSaleA()
                v.findViewById<TextView>(R.id.profit).text = data.clearingList!!.getPercentA()

                v.findViewById<TextView>(R.id.delivery_total).text = data.dispatchList!!.getRow2()
                v.findViewById<TextView>(R.id.delivery_sale).text = data.dispatchList!!.getRow3()

                setChartData(data.clearing6DayList)

            }
        }
    }

    /**
     * Builds one entry per item, using the list index as x and the item's historyDate, with a
     * leading '2018-' removed, as the label. Null or empty data still calls setData, with empty
     * lists. Needs the fragment view, since view!! is read.
     */
    fun setChartData(data: List<FinanceChartEntity>?) {
        var list1 = Lists.newArrayList<Entry>()
        var list2 = Lists.newArrayList<BarEntry>()
        if (Lists.isNotEmpty(data)) {
            for (index in 0 until data!!.size) {
                val entity = data[index]
                // The line chart plots grossProfitAlcohol and the bar chart plots salesSmoke at
                // the same x, so the two charts line up entry by entry.
                list1.add(Entry(index.toFloat(), entity.grossProfitAlcohol.toFloat(), entity.historyDate.toString().replaceFirst("2018-", "")))
                list2.add(BarEntry(index.toFloat(), entity.salesSmoke.toFloat(), entity.historyDate.toString().replaceFirst("2018-", "")))
            }
        }
        setData(list1, view!!.findViewById<LineChart>(R.id.line_chart), RMBValueFormatter())
        setData(list2, view!!.findViewById<BarChart>(R.id.bar_chart), RMBValueFormatter())
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    /**
     * Within FinanceFragment this nested IAdapter takes precedence over the package-level
     * IAdapter, so the fragment's grid uses item_data_gray_more_layout.
     */
    class IAdapter(data: MutableList<TitleEntity>) : BaseQuickAdapter<TitleEntity, BaseViewHolder>(R.layout.item_data_gray_more_layout, data) {
        override fun convert(helper: BaseViewHolder, item: TitleEntity) {
            helper.itemView.findViewById<TextView>(R.id.title).text = item.title
            helper.itemView.findViewById<AppCompatTextView>(R.id.text).text = item.text
            // The value text steps down through the preset sizes, 14 to 10 sp, so long values fit
            // inside the tile.
            helper.itemView.findViewById<AppCompatTextView>(R.id.text).setAutoSizeTextTypeUniformWithPresetSizes(intArrayOf(14, 13, 12, 11, 10), TypedValue.COMPLEX_UNIT_SP)

            helper.itemView.findViewById<ImageView>(R.id.btnQuestion).visibility = View.GONE

            helper.itemView.findViewById<TextView>(R.id.title).setTextColor(toColor(R.color.color_white_transparent_85))
            helper.itemView.findViewById<AppCompatTextView>(R.id.text).setTextColor(toColor(R.color.color_white_transparent_85))

        }
    }
}
