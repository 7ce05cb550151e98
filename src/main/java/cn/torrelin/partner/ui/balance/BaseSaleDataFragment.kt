/*
 * A sales screen: a two-column grid of figures above a filled line chart, with three tabs that
 * switch which list the chart plots. In onAttach the view model is created, and onViewCreated
 * builds the grid, chart and tabs and then subscribes observerData and observerChart to its two
 * live sources. observerData fills the grid through setSale. observerChart stores the received
 * ISale in the TabLayout's tag, which the tab listener later reads to redraw the chart. setData
 * loads or replaces the single line data set, and setSelect highlights a point and shows its
 * description in the card.
 */
package cn.torrelin.partner.ui.balance

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.toString
import cn.torrelin.partner.model.ChannelEntity
import cn.torrelin.partner.model.DefaultSale
import cn.torrelin.partner.model.ISale
import cn.torrelin.partner.ui.divider.Divider2GridItemDecoration
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.widget.chart.CustomXAxisRenderer
import cn.torrelin.partner.widget.chart.IntValueFormatter
import cn.torrelin.partner.widget.chart.PointLineChart

import com.biz.util.DrawableHelper
import com.biz.util.Lists
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

open class BaseSaleDataFragment : BaseDataFragment<DataViewModel>() {
    /**
     * Ends the pull-to-refresh and hides the progress bar once the resource is no longer loading,
     * and pushes data into the grid only on success with non-null data.
     */
    val observerData: Observer<Resource<ISale>> = object : Observer<Resource<ISale>> {
        override fun onChanged(r: Resource<ISale>) {
            if (isNotLoading(r)) {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
            // A successful resource with null data leaves the grid showing its previous rows.
            if (isSuccess(r) && null != r.data) {
                setSale(r.data!!)
            }
            errorNoLoading(r)
            if (isNotLoading(r)) {
                setProgressVisible(false)
            }
        }
    }


    /**
     * Assigned in onViewCreated before either observer is registered, so setSale, reached through
     * observerData, finds it initialised.
     */
    protected lateinit var dataAdapter: DataAdapter

    /**
     * Open so subclasses can do more with the same ISale; the base version only refreshes the grid
     * rows.
     */
    open fun setSale(sale: ISale) {
        dataAdapter.setNewData(sale.getTitleDataList())
    }

    /**
     * Each filter setter forwards to the view model and shows the progress bar, which observerData
     * hides when the next non-loading resource arrives.
     */
    override fun setDepot(s: String) {
        mViewModel.setDepot(s)
        setProgressVisible(true)
    }

    override fun setChannel(s: String) {
        mViewModel.setChannel(s)
        setProgressVisible(true)
    }

    override fun setType(s: String) {
        setProgressVisible(true)
        mViewModel.setType(s)
    }

    override fun setAttr(s: String) {
        mViewModel.setAttr(s)
        setProgressVisible(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here, before onViewCreated, because onViewCreated reads mViewModel to register
        // the observers.
        initViewModel(DataViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid starts with DefaultSale's title list so it has rows before the first result
        // arrives.
        dataAdapter = DataAdapter(DefaultSale().getTitleDataList(), true)
        view.findViewById<RecyclerView>(R.id.list).layoutManager = GridLayoutManager(baseActivity, 2)
        view.findViewById<RecyclerView>(R.id.list).addItemDecoration(Divider2GridItemDecoration(baseActivity))
        // Inflated with attachToRoot false and then added explicitly to the container.
        view.findViewById<LinearLayout>(R.id.layout).addView(
            layoutInflater.inflate(
                R.layout.item_fillchart_layout,
                view.findViewById<LinearLayout>(R.id.layout),
                false
            )
        )
        view.findViewById<RecyclerView>(R.id.list).adapter = dataAdapter
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadmore(false)
        // INVISIBLE keeps the card's space in the layout; setSelect makes it visible once a point
        // is highlighted.
        view.findViewById<CardView>(R.id.cardview).visibility = View.INVISIBLE
        initChart(view.findViewById(R.id.chart))
        val tabs = view.findViewById<TabLayout>(R.id.tabs)
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE)

        tabs.setTabTextColors(getColors(R.color.color_212121),getColors(R.color.base_color))
        tabs.setSelectedTabIndicatorColor(getColors(R.color.base_color))

        // Tab positions 0, 1 and 2 correspond to the three branches of the when in onTabSelected.
        tabs.addTab(tabs.newTab().setText("\u8ba2\u5355\u6570"))
        tabs.addTab(tabs.newTab().setText("\u5ba2\u6237\u6570"))
        tabs.addTab(tabs.newTab().setText("\u5ba2\u5355\u4ef7"))
        tabs.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tag stays null until observerChart stores an ISale, so tab switches before
                // the first chart result do nothing.
                if (tabs.getTag() == null) {
                    return
                }
                val item: ISale = tabs.getTag() as ISale
                // Tab 0 plots orders, tab 1 customers with isEmpty set, and tab 2 the unit list
                // with isMoney set, so its values are divided by 100; each list is
                // force-unwrapped.
                when (tab!!.getPosition()) {
                    0 -> setData(
                        tab.text.toString(),
                        item._getOrderList()!!,
                        view.findViewById(R.id.chart),
                        false,
                        false
                    )
                    1 -> setData(
                        tab.text.toString(),
                        item._getCustomerList()!!,
                        view.findViewById(R.id.chart),
                        false,
                        true
                    )
                    2 -> setData(
                        tab.text.toString(),
                        item._getUnitList()!!,
                        view.findViewById(R.id.chart),
                        true,
                        true
                    )
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })


        // Both observers use the fragment itself as lifecycle owner.
        mViewModel.saleData.observe(this, observerData)
        mViewModel.saleDataChart.observe(this, observerChart)
    }

    /**
     * Sets up styling only: no legend, no right axis, no scaling or pinch zoom, a bottom x axis
     * with one-unit steps, and a left axis starting at 0.
     */
    fun initChart(chart: PointLineChart) {
        chart.setBackgroundColor(Color.WHITE)
        chart.setGridBackgroundColor(Color.WHITE)

        chart.setDrawGridBackground(true)
        chart.setMaxVisibleValueCount(6)

        chart.setDrawBorders(false)
        chart.setBorderColor(getColors(R.color.color_e5e5e5))
        chart.setBorderWidth(1f)


        chart.description.isEnabled = false
        chart.setNoDataText("\u6682\u65e0\u6570\u636e")
        chart.setNoDataTextColor(getColors(R.color.color_999999))
        chart.setXAxisRenderer(
            CustomXAxisRenderer(
                chart.getViewPortHandler(),
                chart.xAxis, chart.getTransformer(
                    YAxis.AxisDependency.LEFT
                ), 4
            )
        )
        chart.animateY(1400, Easing.EaseInOutQuad)

        chart.setScaleEnabled(false)

        chart.setPinchZoom(false)

        var l = chart.getLegend()
        l.isEnabled = false

        var xAxis = chart.getXAxis()
        xAxis.isEnabled = true
        xAxis.setDrawGridLines(false)
        xAxis.setGranularity(1f)
        xAxis.axisLineColor = getColors(R.color.color_e5e5e5)
        xAxis.textColor = getColors(R.color.color_999999)

        var axisLeft = chart.axisLeft
        axisLeft.axisLineColor = getColors(R.color.color_e5e5e5)
        axisLeft.textColor = getColors(R.color.color_999999)
        axisLeft.gridColor = getColors(R.color.color_e5e5e5)
        axisLeft.setDrawAxisLine(true)
        axisLeft.setDrawZeroLine(false)
        axisLeft.setDrawGridLines(true)
        axisLeft.setGranularity(1f)
        axisLeft.setAxisMinimum(0f)

        chart.getAxisRight().isEnabled = false
        xAxis.setLabelCount(6)
        xAxis.setDrawLabels(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
    }

    /**
     * Horizontal zoom factor applied by the last setData call, computed as entry count / 6; for
     * example, 12 entries give 2.0, a zoom that leaves about six entries in view.
     */
    var ratio : Float = 1f

    /**
     * An empty list clears an existing chart and hides the card, or does nothing if no data was
     * ever set. Otherwise each element becomes an Entry whose x is its index, whose y is its
     * value, and whose payload is its getDesc text, with its channel as the x label.
     */
    private fun setData(title: String,list: List<ChannelEntity>,chart: PointLineChart,isMoney: Boolean,isEmpty: Boolean) {
        if (Lists.isEmpty(list)) {
            if (null != chart.getLineData()) {
                view!!.findViewById<CardView>(R.id.cardview).visibility = View.GONE
                chart.getLineData().clearValues()
                chart.data = null
                chart.requestLayout()
            }
            return
        }
        var values = ArrayList<Entry>()
        val keys = ArrayList<String>()
        // money values are stored in cents
        val divisor = if (isMoney) 100L else 1L
        if (Lists.getLength(list) > 0) {
            for (i in list.indices) {
                values.add(
                    Entry(
                        i.toFloat(),
                        list.get(i).value!!.toFloat() / divisor,
                        list.get(i).getDesc(title,isMoney,isEmpty)
                    )
                )
                keys.add(list.get(i).channel.toString())
            }
        }
        var xAxis = chart.getXAxis()
        xAxis.setValueFormatter(IndexAxisValueFormatter(keys))
        // Later calls reuse the first data set, swapping its values and notifying the chart.
        // Styling and the selection listener are set only in the else branch, when the data set is
        // first created.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            var set1 = chart.getData().getDataSetByIndex(0) as LineDataSet
            set1.values = values

            // The previous ratio is passed negated before the new ratio is applied, so each call
            // starts from the last factor rather than stacking on it.
            chart.zoom(-ratio,1f,0f,0f)
            ratio = values.size.toFloat() / 6
            chart.zoom(ratio,1f,0f,0f)

            chart.getData().notifyDataChanged()
            chart.notifyDataSetChanged()

        } else {
            // create a dataset and give it a type
            var set1 = LineDataSet(values, "")
            set1.setValueFormatter(IntValueFormatter())
            set1.axisDependency = YAxis.AxisDependency.LEFT
            set1.color = getColors(R.color.base_color)
            set1.setDrawCircles(false)
            set1.circleColor = set1.color
            set1.lineWidth = 1f
            set1.circleRadius = 2f
            set1.fillAlpha = 50
            set1.setDrawFilled(true)
            set1.fillDrawable = DrawableHelper.getDrawable(context, R.drawable.fade_line_chart)
            set1.highLightColor = Color.TRANSPARENT
            set1.setDrawCircleHole(false)
            chart.zoom(-ratio,1f,0f,0f)
            ratio = values.size.toFloat() / 6
            chart.zoom(ratio,1f,0f,0f)

            var dataSets = ArrayList<LineDataSet>()
            dataSets.add(set1) // add the datasets

            // create a data object with the datasets
            var data = LineData(dataSets)
            data.setDrawValues(false)


            // set data
            chart.setData(data)
            // Tapping a point goes through setSelect, just like the automatic first-point
            // selection below.
            chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(
                    e: Entry,
                    h: Highlight
                ) {
                    setSelect(e,h)
                }

                override fun onNothingSelected() {

                }

            })
        }
        // The x axis runs from -0.1 to at least 5, so three entries still sit on a six-slot axis.
        // The first entry is then highlighted on data set 0 and its text is shown.
        if (values.size > 0) {
            chart.getXAxis().setAxisMinimum(-0.1f)
            chart.getXAxis().setAxisMaximum(if (values.size < 6) 5f else values.size.toFloat())
            setSelect(values.get(0),Highlight(0f,0f,0))
        } else view!!.findViewById<CardView>(R.id.cardview).visibility = View.GONE
    }

    /**
     * Rebuilds the highlight from the entry's coordinates, redraws, reveals the card, and puts the
     * entry's description string into tv_current.
     */
    fun setSelect(e: Entry,h: Highlight) {
        view!!.findViewById<PointLineChart>(R.id.chart).highlightValue(
            Highlight(
                e.getX(),
                e.getY(),
                h.dataSetIndex
            )
        )
        view!!.findViewById<PointLineChart>(R.id.chart).invalidate()
        view!!.findViewById<CardView>(R.id.cardview).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_current).setText(e.getData().toString())
    }

    /**
     * Loading and error states are ignored here; only a successful, non-null result redraws the
     * chart.
     */
    val observerChart: Observer<Resource<ISale>> = object : Observer<Resource<ISale>> {
        override fun onChanged(r: Resource<ISale>) {
            if (isSuccess(r) && null != r.data) {
                val item: ISale = r.data!!
                val chart = view!!.findViewById<PointLineChart>(R.id.chart)
                val tabs = view!!.findViewById<TabLayout>(R.id.tabs)
                // Kept on the tag so the tab listener can plot the customer and unit lists without
                // another request.
                tabs.tag = item
                val position = 0
                // If tab 0 is already selected, select() fires only the empty onTabReselected, so
                // the order list is drawn directly by the setData call below.
                tabs.getTabAt(position)!!.select()
                setData(
                    tabs.getTabAt(position)!!.text.toString(),
                    item._getOrderList()!!,
                    chart,
                    false,
                    false
                )
            }
        }
    }



}
