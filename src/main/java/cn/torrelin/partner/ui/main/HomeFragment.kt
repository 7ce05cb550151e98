/*
 * Shows a home screen where a header of sales totals sits above five chart cards (line or bar)
 * built from historical sales data, and the app bar fades in as the list scrolls. Pull-to-refresh
 * drives loading through SaleViewModel: observers put the summary into the header's tag and the
 * history into HomeAdapter via transformList. HomeItemEntity holds one card's title, year-on-year
 * and month-on-month ratios, chart entries and value formatter. HomeAdapter binds each card and
 * chooses line or bar rendering by item type. It plays the chart entry animation only when more
 * than 30 seconds have passed since the previous data set.
 */
package cn.torrelin.partner.ui.main

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.addLineDivider
import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.model.HistoryChartEntity
import cn.torrelin.partner.model.HistorySaleEntity
import cn.torrelin.partner.model.RatioEntity
import cn.torrelin.partner.model.SaleEntity
import cn.torrelin.partner.ui.balance.SaleHistoryFragment
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.ErrorDelegate
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.holder.initBarChart
import cn.torrelin.partner.ui.holder.initLineChart
import cn.torrelin.partner.ui.depot.YearOnYearFragment
import cn.torrelin.partner.ui.depot.MonthOnMonthFragment
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.widget.chart.IntValueFormatter
import cn.torrelin.partner.widget.chart.RMBValueFormatter
import cn.torrelin.partner.widget.risetext.RiseNumberTextView

import com.biz.span.Span
import com.biz.span.SpanUtil
import com.biz.util.DrawableHelper
import com.biz.util.Lists
import com.biz.util.PriceUtil
import com.biz.util.Utils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.model.GradientColor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Loads and shows the sales summary header and the history chart list, and hides the figures when
 * the visibility flag is set.
 */
class HomeFragment : IBaseFragment<SaleViewModel>() {
    /**
     * Created in onViewCreated before the header is added or any data is set; every later list
     * update goes through it.
     */
    private lateinit var adapter: HomeAdapter
    /**
     * Set by transformList to true only when the last history had at least one entry; onRefresh
     * reads it to stop requesting charts once history has loaded.
     */
    private var isLoadedChart = false

    /**
     * Shared by the app bar background and the scroll listener, so changing its alpha while
     * scrolling changes the app bar's opacity.
     */
    private lateinit var drawable: Drawable

    /**
     * Assigned only by createHeaderView; setHeaderData and the observers use its tag to hold the
     * latest SaleEntity between the sale result and the visibility result.
     */
    private lateinit var header: View

    /**
     * Builds an AlertDialog with a message and one positive button and returns it without showing
     * it, so the caller must call show().
     */
    fun createDialogView(context: Context, msg: String,
                         rightListener: DialogInterface.OnClickListener,
                         @StringRes rightResId: Int): Dialog {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(msg)
        builder.setPositiveButton(rightResId, rightListener)

        return builder.create()
    }

    /**
     * Runs for every saleData result. If the result is an error and ErrorDelegate does not handle
     * it (returns false), the view model's onDestroy is called.
     */
    override fun error(r: Resource<*>?) {
        if (isError(r) && !ErrorDelegate.error(baseActivity, r!!.code, r.message!!)) {
            mViewModel.onDestroy()
        }
    }

    /**
     * The view model must exist before onViewCreated registers its observers and the refresh
     * listener.
     */
    override fun onAttach(@NonNull context: Context) {
        super.onAttach(context)
        initViewModel(SaleViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recyclerview, container, false)
    }

    /**
     * The steps run in this order: set up the adapter and header, show empty placeholder cards,
     * attach the listeners and observers, then start the first refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The refresh layout is looked up in the host activity, not in this fragment's view;
        // load-more is turned off because the list has a fixed set of five cards.
        val refreshLayout: SmartRefreshLayout = baseActivity.findViewById(io.dcloud.H5F5B371D.R.id.refreshLayout)
        refreshLayout.setEnableLoadmore(false)

        // The same drawable becomes the app bar background, and the scroll listener below changes
        // its alpha.
        drawable = DrawableHelper.getDrawable(view.getContext(), R.color.base_color_home)
        ViewCompat.setBackground(mAppBarLayout!!, drawable)

        adapter = HomeAdapter()
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        view.findViewById<RecyclerView>(R.id.list).addLineDivider()
        // The header must be added before transformList so the placeholder cards appear below it.
        createHeaderView(view.findViewById(R.id.list), adapter)
        // With null, five cards with empty entries and default ratios are shown right away, and
        // the adapter's load timestamp is set for the first time.
        transformList(null)

        // Fades the app bar in as the header (adapter position 0) scrolls up.
        view.findViewById<RecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstView = layoutManager.findViewByPosition(0)
                if (firstView != null) {
                    // This is how far the header's top has moved above the list; it is limited to
                    // 100dp converted to pixels.
                    val y = Math.abs(firstView.getTop()).toFloat()
                    val apy = Utils.dip2px(recyclerView.context, 100f).toFloat()

                    // Worked example: at density 2, apy is 200px; with the header top at -50, y is
                    // 50, so alpha is 255 * 0.25 = 63. At 200px or beyond, alpha is 255.
                    val saf = if (y > apy) apy else y
                    drawable.alpha = (255 * (saf / apy)).toInt()
                } else {
                    // Once the header view is recycled off screen, position 0 has no view, so the
                    // background is set almost fully opaque.
                    drawable.alpha = 250
                }
            }
        })

        // The refresh spinner stops on any result that is no longer loading. Only a successful
        // result updates the header.
        mViewModel.saleData.observe(this, Observer { r ->
            if (isNotLoading(r)) {
                refreshLayout.finishRefresh()
            }
            error(r)
            if (isSuccess(r)) {
                // The summary is stored on the header so setHeaderData can read it later,
                // including when the visibility flag arrives after this result.
                header.tag = r!!.data
                // Non-normal users load the hide flag from the view model. For normal users the
                // flag is set to true, and the isVisible observer passes it as hidden, so the
                // header shows STAR.
                if (!UserCache.Singleton.userCache.userInfo.isNormal) {
                    mViewModel.getVisible()
                } else {
                    mViewModel.isVisible().value = true
                }
            }
        })

        // Failed history results are ignored here, so the cards already on screen stay as they
        // are.
        mViewModel.historyChartData.observe(this, Observer { r ->
            if (isSuccess(r)) {
                transformList(r!!.data)
            }
        })

        // The flag is passed straight in as hidden, and the total animates whenever it is shown. A
        // null value would throw at the !!.
        mViewModel.isVisible().observe(this, Observer { b -> setHeaderData(b!!, true) })

        // Both branches reload the summary. The history chart is requested only while no history
        // has loaded, and only for non-normal users. Normal users instead get the toggle button
        // and history section hidden and the card list emptied.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(@NonNull refreshLayout: RefreshLayout) {
                if (isLoadedChart) {
                    mViewModel.get()
                } else {
                    mViewModel.get()
                    if (!UserCache.Singleton.userCache.userInfo.isNormal) {
                        mViewModel.getChart()
                    } else {
                        header.findViewById<ImageView>(R.id.btn).visibility = View.GONE
                        header.findViewById<LinearLayout>(R.id.history_layout).visibility = View.GONE
                        adapter.data.clear()
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })

        // Triggers the first refresh, which runs the onRefresh listener above.
        refreshLayout.autoRefresh()
    }

    /**
     * Inflates and adds the header only when the adapter has none yet, so header keeps its first
     * instance if this is called again.
     */
    private fun createHeaderView(parent: ViewGroup, adapter: HomeAdapter) {
        if (adapter.headerLayoutCount == 0) {
            header = layoutInflater.inflate(R.layout.item_home_header_layout, parent, false)
            header.findViewById<TextView>(R.id.title).text = "历史数据"
            // Toggles the eye button's selected state, saves it through the view model, and
            // redraws the header without animation; selected means the figures are hidden.
            header.findViewById<ImageView>(R.id.btn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    view.isSelected = !view.isSelected
                    mViewModel.setVisible(view.isSelected)
                    setHeaderData(view.isSelected, false)
                }
            })
            // Opens the sales history screen in a FragmentParentActivity host.
            header.findViewById<TextView>(R.id.text_1).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    FragmentParentActivity.startActivity(baseActivity, SaleHistoryFragment::class.java)
                }
            })
            adapter.addHeaderView(header)
        }
    }

    /**
     * hidden = true hides all figures. animate = true animates the total instead of setting it
     * directly.
     */
    private fun setHeaderData(hidden: Boolean, animate: Boolean) {
        // Hidden mode masks all six figures, whether or not summary data has arrived.
        if (hidden) {
            header.findViewById<ImageView>(R.id.btn).setImageResource(R.drawable.vector_invisible)
            header.findViewById<RiseNumberTextView>(R.id.tv_total).text = STAR
            header.findViewById<TextView>(R.id.tv_client).text = STAR
            header.findViewById<TextView>(R.id.tv_count).text = STAR
            header.findViewById<TextView>(R.id.tv_vip).text = STAR
            header.findViewById<TextView>(R.id.tv_profit).text = STAR
            header.findViewById<TextView>(R.id.tv_price).text = STAR
        } else {
            // Before a successful saleData result the tag is null, and nothing changes, not even
            // the button icon.
            if (header.tag != null) {
                val item = header.tag as SaleEntity
                header.findViewById<ImageView>(R.id.btn).setImageResource(R.drawable.vector_visible)

                // A null total shows "-". Otherwise the total either counts up to saleTotalF and
                // is then replaced by the formatted saleTotalS, or saleTotalS is set directly.
                if (item._getSaleTotal() == null) {
                    header.findViewById<RiseNumberTextView>(R.id.tv_total).text = "-"
                } else if (animate) {
                    header.findViewById<RiseNumberTextView>(R.id.tv_total).withNumber(item.saleTotalF.toFloat()).start()
                    header.findViewById<RiseNumberTextView>(R.id.tv_total).setOnEnd(object : RiseNumberTextView.EndListener {
                        override fun onEndFinish() {
                            header.findViewById<RiseNumberTextView>(R.id.tv_total).text = item.saleTotalS
                        }
                    })
                } else {
                    header.findViewById<RiseNumberTextView>(R.id.tv_total).text = item.saleTotalS
                }
                header.findViewById<TextView>(R.id.tv_client).text = item.getCustomerNum()
                header.findViewById<TextView>(R.id.tv_count).text = item.getOrderNum()
                header.findViewById<TextView>(R.id.tv_vip).text = item.getMemberNum()
                header.findViewById<TextView>(R.id.tv_profit).text = item.grossProfitS
                header.findViewById<TextView>(R.id.tv_price).text = item.getCustomerUnit()
            }
        }
    }

    /**
     * Turns the history response into exactly five cards, always in this order: line, bar, line,
     * bar, line. A null entity gives empty entry lists and a default RatioEntity, so every chart
     * takes its empty path in setData.
     */
    private fun transformList(entity: HistoryChartEntity?) {
        val saleChartEntries = Lists.newArrayList<Entry>()
        val profitChartEntries = Lists.newArrayList<BarEntry>()
        val orderChartEntries = Lists.newArrayList<Entry>()
        val customerChartEntries = Lists.newArrayList<BarEntry>()
        val vipChartEntries = Lists.newArrayList<Entry>()
        val priceChartEntries = Lists.newArrayList<BarEntry>()
        val items = Lists.newArrayList<HomeItemEntity>()

        // A missing history list or ratio is replaced with an empty list or default object, so the
        // loop and the ratio lookups do not need null checks.
        val histories: List<HistorySaleEntity> = entity?.historySales
                ?: Lists.newArrayList<HistorySaleEntity>()
        val ratio: RatioEntity = entity?.ratio ?: RatioEntity()

        // Reset first, so the flag ends up true only when this call has at least one history row.
        isLoadedChart = false
        for (i in histories.indices) {
            isLoadedChart = true
            val history = histories[i]
            // Each row's index is the x value and its date is the entry's data, which setData
            // later turns into the x-axis label. A null metric in any row throws at its !!.
            saleChartEntries.add(Entry(i.toFloat(), (history.salesTotalSumHistory!!).toFloat(), history.date))
            profitChartEntries.add(BarEntry(i.toFloat(), (history.grossProfitSumHistory!!).toFloat(), history.date))
            orderChartEntries.add(Entry(i.toFloat(), (history.orderNumSumHistory!!).toFloat(), history.date))
            customerChartEntries.add(BarEntry(i.toFloat(), (history.customerNumSumHistory!!).toFloat(), history.date))
            vipChartEntries.add(Entry(i.toFloat(), (history.memberNumSumHistory!!).toFloat(), history.date))
            priceChartEntries.add(BarEntry(i.toFloat(), (history.customerUnitHistory!!).toFloat(), history.date))
        }

        // Each card pairs a metric's entries with its year-on-year and month-on-month ratios.
        // Money metrics use RMBValueFormatter and count metrics use IntValueFormatter.
        items.add(HomeItemEntity(HomeItemEntity.TYPE_ITEM_LINE, "销售总额",
                ratio.salesYoy, ratio.salesQoq, saleChartEntries, RMBValueFormatter()))
        items.add(HomeItemEntity(HomeItemEntity.TYPE_ITEM_BAR, "客单价",
                ratio.customerUnitYoy, ratio.customerUnitQoq, priceChartEntries, RMBValueFormatter()))
        items.add(HomeItemEntity(HomeItemEntity.TYPE_ITEM_LINE, "订单总量",
                ratio.orderYoy, ratio.orderQoq, orderChartEntries, IntValueFormatter()))
        items.add(HomeItemEntity(HomeItemEntity.TYPE_ITEM_BAR, "客户数量",
                ratio.customerYoy, ratio.customerQoq, customerChartEntries, IntValueFormatter()))
        items.add(HomeItemEntity(HomeItemEntity.TYPE_ITEM_LINE, "会员数量",
                ratio.memberYoy, ratio.memberQoq, vipChartEntries, IntValueFormatter()))

        adapter.setNewData(items)
    }

    /**
     * One chart card. itemType decides which layout and chart setData uses, and the two ratios
     * feed the coloured description lines below the chart.
     */
    internal class HomeItemEntity @JvmOverloads constructor(
            val itemType: Int? = HomeItemEntity.TYPE_ITEM_LINE, val title: String, val yOy: Float?,
            val qOq: Float?, val list: List<Entry>,
            val formatter: ValueFormatter? = null) : MultiItemEntity {

        /**
         * A null itemType throws here; transformList always passes one of the two companion
         * constants.
         */
        override fun getItemType(): Int {
            return itemType!!
        }

        /**
         * Non-negative ratios use color_money, negative ones use green_light, and a null ratio
         * uses the grey color_cccccc.
         */
        @ColorInt
        private fun getColor(@Nullable x: Float?): Int {
            val application = PartnerApp.getApplication()
            if (x != null) {
                if (x >= 0) {
                    return ContextCompat.getColor(application, R.color.color_money)
                } else if (x < 0) {
                    return ContextCompat.getColor(application, R.color.green_light)
                }
            }
            return ContextCompat.getColor(application, R.color.color_cccccc)
        }

        /**
         * A null ratio shows "*". A non-negative one gets a "+" prefix, e.g. 0.12 becomes "+"
         * followed by PriceUtil.getPercent(0.12f), and a negative one gets no prefix.
         */
        private fun getYoy(): String {
            val yOy = yOy
            return when {
                yOy == null -> "*"
                yOy >= 0 -> "+" + PriceUtil.getPercent(yOy)
                yOy < 0 -> "" + PriceUtil.getPercent(yOy)
                else -> PriceUtil.getPercent(yOy)
            }
        }

        private fun getQoq(): String {
            val qOq = qOq
            return when {
                qOq == null -> "*"
                qOq >= 0 -> "+" + PriceUtil.getPercent(qOq)
                qOq < 0 -> "" + PriceUtil.getPercent(qOq)
                else -> PriceUtil.getPercent(qOq)
            }
        }

        /**
         * A grey fixed label is followed by the month-on-month text in its ratio colour, both at
         * absolute size 12; the adapter shows it in text_o.
         */
        fun getODesc(): CharSequence {
            val spans = Lists.newArrayList<Span>()
            spans.add(Span.Builder("月度环比 ")
                    .foregroundColor(PartnerApp.getApplication().getResources().getColor(R.color.color_666666))
                    .absoluteSize(12)
                    .build())
            spans.add(Span.Builder(getQoq())
                    .foregroundColor(getColor(qOq))
                    .absoluteSize(12)
                    .build())

            return SpanUtil.getFormattedText(spans)
        }

        /**
         * Same layout as getODesc, but for the year-on-year ratio; the adapter shows it in text_y.
         */
        fun getYDesc(): CharSequence {
            val spans = Lists.newArrayList<Span>()
            spans.add(Span.Builder("月度同比 ")
                    .foregroundColor(ContextCompat.getColor(PartnerApp.getApplication(), R.color.color_666666))
                    .absoluteSize(12)
                    .build())
            spans.add(Span.Builder(getYoy())
                    .foregroundColor(getColor(yOy))
                    .absoluteSize(12)
                    .build())

            return SpanUtil.getFormattedText(spans)
        }

        /**
         * Item type ids used both by getItemType and by the adapter's layout mapping.
         */
        companion object {
            const val TYPE_ITEM_BAR = 1
            const val TYPE_ITEM_LINE = 2
        }
    }

    /**
     * Maps each item type to its chart layout and renders cards, animating the charts only when a
     * new data set arrives more than 30 seconds after the previous one.
     */
    internal class HomeAdapter @JvmOverloads constructor(data: MutableList<HomeFragment.HomeItemEntity>? = null) : BaseMultiItemQuickAdapter<HomeFragment.HomeItemEntity, BaseViewHolder>(data) {
        /**
         * The milliseconds between the last two setNewData calls, set in setNewData and read in
         * convert to choose the animation length.
         */
        var time: Long = 0
        var last: Long = 0

        init {
            addItemType(HomeFragment.HomeItemEntity.TYPE_ITEM_LINE, R.layout.item_line_chart_layout)
            addItemType(HomeFragment.HomeItemEntity.TYPE_ITEM_BAR, R.layout.item_bar_chart_layout)
        }

        /**
         * On the first call last is 0, so time becomes the current epoch millis and the charts
         * animate. Example: data set at 10,000 ms and again at 25,000 ms gives time 15,000, so the
         * charts appear without animation.
         */
        override fun setNewData(data: List<HomeFragment.HomeItemEntity>?) {
            super.setNewData(data)
            time = System.currentTimeMillis() - last
            last = System.currentTimeMillis()
        }

        /**
         * Binds the title, the two ratio lines with their click targets, and then the chart that
         * matches the item type.
         */
        override fun convert(helper: BaseViewHolder, item: HomeFragment.HomeItemEntity) {
            helper.itemView.findViewById<TextView>(R.id.title_chart).text = item.title

            // Only the card whose title equals the first card title from transformList shows a
            // right arrow after both ratio texts. The others show just the round marker, and the
            // drawables are reset each time because views are recycled.
            if ("销售总额" == item.title) {
                helper.itemView.findViewById<TextView>(R.id.text_o).setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.getDrawableWithBounds(helper.itemView.context, R.drawable.ic_round_bg), null, DrawableHelper.getDrawableWithBounds(helper.itemView.context, R.drawable.vector_arrow_black_right_12dp), null)
                helper.itemView.findViewById<TextView>(R.id.text_y).setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.getDrawableWithBounds(helper.itemView.context, R.drawable.ic_round_bg_green), null, DrawableHelper.getDrawableWithBounds(helper.itemView.context, R.drawable.vector_arrow_black_right_12dp), null)
            } else {
                helper.itemView.findViewById<TextView>(R.id.text_o).setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.getDrawableWithBounds(helper.itemView.context, R.drawable.ic_round_bg), null, null, null)
                helper.itemView.findViewById<TextView>(R.id.text_y).setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.getDrawableWithBounds(helper.itemView.context, R.drawable.ic_round_bg_green), null, null, null)
            }
            helper.itemView.findViewById<TextView>(R.id.text_y).setText(item.getYDesc())
            helper.itemView.findViewById<TextView>(R.id.text_o).text = item.getODesc()
            // The year-on-year text opens YearOnYearFragment and the month-on-month text opens
            // MonthOnMonthFragment, both through FragmentParentActivity.
            helper.itemView.findViewById<TextView>(R.id.text_y).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    FragmentParentActivity.startActivity(helper.activity!!, YearOnYearFragment::class.java)
                }
            })
            helper.itemView.findViewById<TextView>(R.id.text_o).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    FragmentParentActivity.startActivity(helper.activity!!, MonthOnMonthFragment::class.java)
                }
            })

            when (item.itemType) {
                HomeFragment.HomeItemEntity.TYPE_ITEM_LINE -> {
                    val chart = helper.itemView.findViewById<LineChart>(R.id.line_chart)

                    initLineChart(chart)

                    // Animates over 1000 ms only when the data is more than 30 seconds newer than
                    // the previous set; otherwise duration 0 draws the chart at once.
                    if (time > 30000) {
                        chart.animateY(1000, Easing.EaseInOutQuad)
                    } else {
                        chart.animateY(0, Easing.EaseInOutQuad)
                    }

                    // The formatter must not be null; every item built by transformList has one.
                    setData(item.list, chart, item.formatter!!)
                }
                HomeFragment.HomeItemEntity.TYPE_ITEM_BAR -> {
                    val barChart = helper.itemView.findViewById<BarChart>(R.id.bar_chart)
                    initBarChart(barChart)

                    if (time > 30000) {
                        barChart.animateY(1000, Easing.EaseInOutQuad)
                    } else {
                        barChart.animateY(0, Easing.EaseInOutQuad)
                    }
                    
                    setData(item.list, barChart, item.formatter!!)
                }
            }
        }

        /**
         * Puts line entries on the chart, reusing its first data set when one exists so styling
         * set at creation is kept.
         */
        private fun setData(list: List<Entry>, chart: LineChart, formatter: ValueFormatter) {
            // An empty list removes any existing data so a recycled view does not show another
            // card's line, then returns before the axis labels are touched.
            if (Lists.isEmpty(list)) {
                if (chart.lineData != null) {
                    chart.lineData.clearValues()
                    chart.setData(null)
                    chart.notifyDataSetChanged()
                    chart.requestLayout()
                }
                return
            }

            val values = ArrayList<Entry>()
            val dataList = ArrayList<String>()

            // The left axis minimum is 0 or the smallest y if it is lower, e.g. y values 5, -2, 8
            // give -2.
            var axisMin = 0f
            for (i in list.indices) {
                axisMin = Math.min(list[i].y, axisMin)
                values.add(list[i])
                // Each entry's data (the date from transformList) becomes its x-axis label; an
                // entry without data throws here.
                dataList.add(list[i].data!!.toString())
            }
            val leftAxis = chart.axisLeft
            leftAxis.axisMinimum = axisMin

            // The reuse path only swaps values and formatter and then tells the data and chart
            // they changed; colour, circles and fill come from when the set was first created.
            if (chart.data != null && chart.lineData.dataSetCount > 0) {
                val set1: LineDataSet
                set1 = chart.lineData.getDataSetByIndex(0) as LineDataSet
                set1.setValueFormatter(formatter)
                set1.values = values

                chart.lineData.notifyDataChanged()
                chart.notifyDataSetChanged()

            } else {
                // create a dataset and give it a type
                val set1 = LineDataSet(values, "")
                set1.valueFormatter = formatter
                set1.valueTextSize = 8f

                set1.setDrawIcons(false)

                set1.setHighlightEnabled(false)

                set1.color = Color.parseColor("#28D3A6")
                set1.setDrawCircles(true)
                set1.setCircleColor(set1.color)
                set1.lineWidth = 1f
                set1.circleRadius = 3f

                set1.setDrawFilled(true)

                set1.fillDrawable = DrawableHelper.getDrawable(mContext, R.drawable.fade_line_chart_green)
                set1.setDrawCircleHole(false)

                set1.valueTextSize = 10f
                set1.valueTextColor = Color.parseColor("#999999")

                val dataSets = ArrayList<ILineDataSet>()
                dataSets.add(set1) // add the datasets

                // create a data object with the datasets
                val data = LineData(dataSets)
                data.setDrawValues(true)
                data.setValueTextSize(10f)
                data.setValueTextColor(set1.valueTextColor)

                // set data
                chart.setData(data)

            }
            // Labels are looked up by index, which matches because transformList uses the row
            // index as x.
            chart.xAxis.valueFormatter = IndexAxisValueFormatter(dataList)
            chart.invalidate()
        }

        /**
         * Bar version of setData: bar height is the absolute value and the colour shows the sign.
         */
        private fun setData(list: List<Entry>, chart: BarChart, formatter: ValueFormatter) {
            if (Lists.isEmpty(list)) {
                if (chart.barData != null) {
                    chart.barData.clearValues()
                    chart.setData(null)
                    chart.notifyDataSetChanged()
                    chart.requestLayout()
                }
                return
            }

            val values = ArrayList<BarEntry>()
            val dataList = ArrayList<String>()

            val baseColorEnd = ContextCompat.getColor(mContext!!, R.color.base_color_end)
            val baseColor = ContextCompat.getColor(mContext!!, R.color.base_color)

            val colors = Lists.newArrayList<GradientColor>()

            val color_red_transparent = ContextCompat.getColor(mContext!!, R.color.color_red_transparent)
            val color_red = ContextCompat.getColor(mContext!!, R.color.color_red)
            for (i in list.indices) {
                // Bars are drawn with abs(y) and the signed y is kept as the entry's data, e.g. y
                // = -3 gives a bar of height 3.
                values.add(BarEntry(list[i].x, Math.abs(list[i].y), list[i].y))
                dataList.add(list[i].data!!.toString())

                // Positive values get the base gradient; zero and negative values get the red
                // gradient, one entry per bar.
                if (list[i].y > 0) colors.add(GradientColor(baseColorEnd, baseColor))
                else colors.add(GradientColor(color_red_transparent, color_red))
            }

            
            // Reuse updates values, formatter and per-bar gradients together so the colours stay
            // matched to the new values.
            if (chart.data != null && chart.barData.dataSetCount > 0) {
                val set1: BarDataSet
                set1 = chart.barData.getDataSetByIndex(0) as BarDataSet
                set1.setValueFormatter(formatter)
                set1.setValues(values)

                set1.gradientColors = colors
                
                chart.barData.notifyDataChanged()
                chart.notifyDataSetChanged()
            } else {
                // create a dataset and give it a type
                val set1 = BarDataSet(values, "")
                set1.setDrawIcons(false)
                set1.valueTextSize = 8f
                set1.valueFormatter = formatter

                set1.gradientColors = colors
                set1.setHighlightEnabled(false)

                val dataSets = ArrayList<IBarDataSet>()
                dataSets.add(set1) // add the datasets

                val data = BarData(dataSets)

                data.setValueTextSize(10f)
                data.setValueTextColor(Color.parseColor("#999999"))
                // Bar width is in x-axis units, so each bar takes 0.3 of the 1.0 spacing between
                // indices.
                data.barWidth = 0.3f

                // set data
                chart.data = data
            }
            
            // The x labels come from the input entries' dates, not from the new BarEntry data,
            // which holds the signed value.
            chart.xAxis.valueFormatter = IndexAxisValueFormatter(dataList)
            chart.invalidate()
        }
    }

    /**
     * Shown in place of every header figure while figures are hidden.
     */
    companion object {
        const val STAR = "***"
    }
}
