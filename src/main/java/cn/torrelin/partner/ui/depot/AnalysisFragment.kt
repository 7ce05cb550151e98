/*
 * Builds a comparison screen with two period labels, one summary row per analysis entry and a bar
 * chart. The view model is created in onAttach, so onViewCreated can set fixed texts, wire chart
 * taps to the detail label and observe the data. Each successful result rebuilds the rows and
 * passes only the first entry to setData1, which draws its two values as bars. initChart styles
 * the chart once, while ratio carries the horizontal zoom from one setData1 call to the next.
 */
package cn.torrelin.partner.ui.depot

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer

import cn.torrelin.partner.R
import cn.torrelin.partner.model.AnalysisEntity
import cn.torrelin.partner.ui.base.IBaseFragment

import com.biz.util.Lists
import com.biz.util.TimeUtil
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import kotlinx.android.synthetic.main.fragment_analysis_layout.view.*
import kotlinx.android.synthetic.main.item_analysis_layout.view.*

open class AnalysisFragment : IBaseFragment<DataViewModel>() {
    // Horizontal zoom last applied by setData1; each call zooms by its negation, then stores the
    // number of bars divided by 6 and zooms by that.
    var ratio = 1f
    // Reformats through TimeUtil, pairing the "yyyy-MM" pattern with a year-month pattern written
    // with Chinese unit characters.
    fun getMonth(time: String): String =
        TimeUtil.format(time, "yyyy-MM", "yyyy年MM月")

    fun getYear(time: String): String =
        TimeUtil.format(time, "yyyy-MM-dd", "yyyy年MM月dd日")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs in onAttach so the view model exists before onViewCreated reads mViewModel.
        initViewModel(DataViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_analysis_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The date part is empty here, so only the colored title text shows until a date is
        // supplied.
        view.tv_current.text = getDateString("本期：", "")
        view.tv_last.text = getDateString("上期：", "")

        view.title_chart.text = ""

        view.text_o.text = "本期"
        view.text_y.text = "上期"

        view.chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight?) {
                // Replaces any current highlight with one at the tapped entry on data set 0, then
                // shows the data object attached to that bar in tv_current_.
                view.chart.highlightValues(Lists.newArrayList(Highlight(e.x, e.y, 0)).toTypedArray())
                view.tv_current_.text = e.data.toString()
            }

            override fun onNothingSelected() {
            }
        })

        mViewModel.data.observe(this, Observer {
            // error(it) runs on every emission; only a result that passes isSuccess rebuilds the
            // views.
            error(it)
            if (isSuccess(it)) {
                val entity = it!!.data!!
                // Reads list[0], so an empty list throws IndexOutOfBoundsException here.
                view.tv_current_.text = entity.list[0]._getData()
                // Clearing first keeps repeated emissions from stacking duplicate rows.
                view.layout1.removeAllViews()
                entity.list.forEach {
                    setAnalysisItemView(view.layout1, it)
                }
                // Only the first entry reaches the chart, giving two bars at x 0 and 1.
                val list = entity.list.subList(0, 1)
                setData1(list, view.chart)
            }
        })

        // The observer was registered with the fragment lifecycle, which is not yet started, so
        // results arrive after the chart is styled here.
        initChart(view.chart)
    }

    fun setAnalysisItemView(layout: ViewGroup, item: AnalysisEntity) {
        val child = layoutInflater.inflate(R.layout.item_analysis_layout, layout, false)
        child.tv_title.text = item.title
        child.tv_arrow.setImageResource(item.resId)
        child.tv_count.text = item.desc
        // The comparison label depends on the filter: pageType "month" gives 环比 and anything else
        // 同比; the !! throws if the filter has no value.
        child.tv_profit.text = item.getY(if (mViewModel._filter.value!!.pageType == "month") "环比" else "同比")
        // A null percent gives gray; otherwise isGreat() picks RED and false picks GREEN.
        child.tv_profit.setTextColor(
            if (null == item.percent) Color.GRAY
            else
                if (item.isGreat()) Color.parseColor(RED)
                else Color.parseColor(GREEN)
        )
        layout.addView(child)
    }

    fun getDateString(title: String, date: String): CharSequence {
        // Wraps title and date in separate font spans, and FROM_HTML_MODE_LEGACY turns them into a
        // styled CharSequence.
        val text = String.format("<font color='#212121'>%s</font><font color='#3B9BFF'>%s</font>", title, date)
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun getAnalysisItemString(count: String, color: String, percent: String): CharSequence {
        // The color argument goes straight into the font tag, so it must be a color string such as
        // RED or GREEN.
        val text = String.format(" <font color='#212121'>%s</font> (<font color='%s'>%s</font>)", count, color, percent)
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun initChart(chart: BarChart) {
        val axisLineColor = getColors(R.color.color_f0f0f0)
        chart.apply {
            setScaleEnabled(false)
            setDrawBarShadow(false)
            setDrawValueAboveBar(true)
            setNoDataText("暂无数据")
            setNoDataTextColor(getColors(R.color.color_999999))
            description.isEnabled = false
            setPinchZoom(false)
            setDrawGridBackground(false)

            val l = legend
            l.isEnabled = false
            animateY(1000, Easing.EaseInOutQuad)

            val xAxis = this.xAxis
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                // Granularity 1 keeps one label per whole x index, matching the index-based value
                // formatter.
                granularity = 1f
                this.axisLineColor = axisLineColor
                textColor = getColors(R.color.color_999999)
                setCenterAxisLabels(true)
            }

            val leftAxis = this.axisLeft
            leftAxis.apply {
                position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
                spaceTop = 15f
                axisMinimum = 0f // this replaces setStartAtZero(true)
                // Transparent label text hides the left axis values while its line and grid lines
                // stay drawn.
                textColor = Color.TRANSPARENT
                this.axisLineColor = axisLineColor

                gridColor = axisLineColor
                setDrawAxisLine(true)
                setDrawZeroLine(false)
                setDrawGridLines(true)
            }

            val rightAxis = this.axisRight
            rightAxis.isEnabled = false
        }
    }


    // Draws each entry as a pair of grouped bars, one from y1_2 and one from y2_2, with the entry
    // title as the x label.
    private fun setData(list: List<AnalysisEntity>, chart: BarChart) {
        val xAxisArr = Lists.newArrayList<String>()
        val values1 = ArrayList<BarEntry>()
        val values2 = ArrayList<BarEntry>()

        for (i in list.indices) {
            val x = i.toFloat()
            val entity = list[i]
            values1.add(BarEntry(x, entity.y1_2, entity._getData()))
            values2.add(BarEntry(x, entity.y2_2, entity._getData()))
            xAxisArr.add(entity.title) //x轴标签
        }


        val set1: BarDataSet
        val set2: BarDataSet

        set1 = BarDataSet(values1, "")
        set2 = BarDataSet(values2, "")
        set1.color = mColors[0]
        set2.color = mColors[1]

        set1.highLightColor = Color.TRANSPARENT
        set2.highLightColor = Color.TRANSPARENT

        set1.highLightAlpha = 30
        set2.highLightAlpha = 30
        val dataSet = ArrayList<IBarDataSet>()
        dataSet.add(set1)
        dataSet.add(set2)

        val data = BarData(dataSet)
        data.setValueTextSize(10f)
        data.barWidth = 0.3f
        data.setValueTextColor(Color.WHITE)
        data.setDrawValues(false)
        chart.data = data


        // Highlights x 0 on data set 0 by default; highLightColor is transparent, so nothing
        // visible marks it.
        chart.highlightValues(Lists.newArrayList(Highlight(0f, 0f, 0)).toTypedArray())  //默认高亮
        chart.xAxis.setValueFormatter(IndexAxisValueFormatter(xAxisArr))

        //初始时设置固定宽度
        chart.barData.setBarWidth(0.25f)
        //初始时不偏移
        chart.xAxis.axisMinimum = 0f
        // getGroupWidth(0.5, 0) with bar width 0.25 and two sets is 2 × 0.25 + 0.5 = 1.0, so three
        // entries give an axis maximum of 3.0.
        chart.xAxis.axisMaximum =
            chart.barData.getGroupWidth(0.5f, 0f) * list.size + chart.xAxis.axisMinimum
        // groupBars moves the bars from the set x values into groups starting at axisMinimum, so
        // it has to follow the axis range setup.
        chart.groupBars(chart.xAxis.axisMinimum, 0.5f, 0f)
        chart.setFitBars(true)
        chart.invalidate()
        // The !! requires a live view; calling this after the view is destroyed throws.
        view!!.cardview.visibility = View.VISIBLE
    }


    private fun setData1(list: List<AnalysisEntity>, chart: BarChart) {
        // An empty list drops the chart data so the chart shows its no-data text instead of old
        // bars.
        if (Lists.isEmpty(list)) {
            if (chart.data != null) {
                chart.barData.clearValues()
                chart.data = null
                chart.requestLayout()
            }
            return
        }
        val values = ArrayList<BarEntry>()
        val xAxisArr = ArrayList<String>()

        list.forEachIndexed { index, entity ->
            values.add(BarEntry(index.toFloat(), entity.y1_2, entity._getData()))
            // Each entry adds two bars at index and index + 1, so one entry yields x 0 and 1.
            values.add(BarEntry((index + 1).toFloat(), entity.y2_2, entity._getData()))
            // One blank label per entry leaves the x axis without visible text.
            xAxisArr.add("")
        }
        //x轴标签
        chart.xAxis.setValueFormatter(IndexAxisValueFormatter(xAxisArr))
        // With data already present, data set 0 is reused and only its values are swapped, so
        // colors and flags set on first build stay.
        if (chart.data != null && chart.data.dataSetCount > 0) {
            val set1 = chart.data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            chart.zoom(-ratio, 1f, 0f, 0f)  //恢复

            // Two bars give ratio 2 / 6 ≈ 0.33, then the chart zooms by that factor.
            ratio = values.size / 6f
            chart.zoom(ratio, 1f, 0f, 0f) //缩放
            // Fewer than six bars scale the width as 0.1 per bar, so 2 bars are 0.2 wide; six or
            // more use 0.6.
            chart.data.barWidth = if (values.size < 6) {
                0.1f * values.size
            } else {
                0.6f
            }
            // Both notifications are needed: the data recomputes its ranges and the chart
            // recomputes its layout from them.
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            val set1 = BarDataSet(values, "")
            set1.setDrawIcons(false)
            set1.setDrawValues(false)

            chart.xAxis.setValueFormatter(IndexAxisValueFormatter(xAxisArr))

            chart.highlightValues(Lists.newArrayList(Highlight(0f, 0f, 0)).toTypedArray())
            // Bars take the two colors of mColors in turn, so the first value and the second value
            // differ in color.
            set1.setColors(*mColors)

            set1.isHighlightEnabled = false


            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)
            chart.zoom(-ratio, 1f, 0f, 0f)
            ratio = values.size / 6f
            chart.zoom(ratio, 1f, 0f, 0f)
            val data = BarData(dataSets)
            data.barWidth = if (values.size < 6) {
                0.1f * values.size
            } else {
                0.6f
            }
            data.setValueTextSize(10f)
            chart.data = data
        }
        // The !! needs the view to still exist when data arrives.
        view!!.cardview.visibility = View.VISIBLE

    }

    companion object {
        const val GREEN = "#99cc00"
        const val RED = "#ff4444"

        /**
         * Bar colors in data set order: index 0 for the current period, index 1 for the previous
         * one.
         */
        val mColors = intArrayOf(Color.parseColor("#7ED330"), Color.parseColor("#3B9BFF"))

        /**
         * Zero counts as non-negative, so it maps to RED like any positive value.
         */
        fun _getColor(x: Float) = if (x >= 0) RED else GREEN
    }
}
