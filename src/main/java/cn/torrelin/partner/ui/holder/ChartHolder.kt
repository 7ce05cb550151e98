/*
 * Sets up MPAndroidChart line and bar charts with a shared plain look and loads a list of Entry
 * values into them. The two init functions set styling: no legend, no description, no zoom, a
 * hidden right axis, a left axis whose labels are blanked, and an x-axis renderer built from the
 * chart's viewport and left-axis transformer. The setData overloads change only the data, value
 * formatters, x-axis labels and, for the line chart, the left-axis minimum, so all other styling
 * comes from the init functions. Each setData either refills the chart's first data set in place
 * or builds a new one, then labels the x axis by list position using each entry's data object as
 * text.
 */
package cn.torrelin.partner.ui.holder

import android.graphics.Color
import androidx.core.content.ContextCompat
import cn.torrelin.partner.R
import cn.torrelin.partner.app.toColor
import cn.torrelin.partner.widget.chart.HomeCustomXAxisRenderer
import com.biz.util.DrawableHelper
import com.biz.util.Lists
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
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
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.abs
import kotlin.math.min

fun initLineChart(chart: LineChart) {
    //设置描边颜色
    val color = R.color.color_f0f0f0.toColor()
    chart.setDrawGridBackground(false)
    chart.setDrawBorders(false)
    chart.setBorderColor(color)
    chart.setBorderWidth(1f)
    chart.description.isEnabled = false
    //禁用缩放
    chart.setPinchZoom(false)
    chart.setScaleEnabled(false)
    chart.setNoDataText("暂无数据")
    chart.setNoDataTextColor(R.color.color_999999.toColor())
    var l: Legend = chart.legend
    l.isEnabled = false
    val viewPortHandler: ViewPortHandler = chart.viewPortHandler
    val xAxis: XAxis = chart.xAxis
    val leftAxisTrans: Transformer = chart.getTransformer(YAxis.AxisDependency.LEFT)

    // The renderer receives the left-axis transformer, so it maps x-axis values to pixels through
    // the same matrix as the plotted data.
    chart.setXAxisRenderer(HomeCustomXAxisRenderer(
        viewPortHandler,
        xAxis, leftAxisTrans
    ))

    //是否显示X坐标轴
    xAxis.isEnabled = true
    xAxis.setDrawGridLines(false)
    //X坐标轴刻度点的间隔
    xAxis.granularity = 1f
    // With granularity 1 and six labels, the fixed range -0.3 to 5.3 fits x positions 0 through 5
    // with 0.3 of padding at each end. Entries with x above 5.3 lie beyond the axis maximum.
    xAxis.axisMinimum = -0.3F
    xAxis.axisMaximum = 5.3F
    xAxis.axisLineColor = color
    xAxis.textColor = R.color.color_999999.toColor()
    xAxis.setLabelCount(6)

    xAxis.setDrawLabels(true)
    xAxis.position = XAxis.XAxisPosition.BOTTOM


    val ld = chart.axisLeft
    ld.isEnabled = true
    ld.axisLineColor = color
    ld.gridColor = color
    ld.setDrawAxisLine(true)
    ld.setDrawZeroLine(false)
    ld.setDrawGridLines(true)
    // Returning an empty string hides every left-axis label while its axis line and grid lines are
    // still drawn.
    ld.valueFormatter = object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return ""
        }
    }

    val rd = chart.axisRight
    rd.isEnabled = false
    xAxis.setDrawLabels(true)
    xAxis.position = XAxis.XAxisPosition.BOTTOM
}

/**
 * Unlike the line chart, no fixed x range is set here, so the axis extent follows the loaded data.
 */
fun initBarChart(chart: BarChart) {
    //设置描边颜色
    val color = R.color.color_f0f0f0.toColor()

    //启用/禁用缩放手势
    chart.setScaleEnabled(false)

    //设置阴影
    chart.setDrawBarShadow(false)
    //在条形上绘制值
    chart.setDrawValueAboveBar(true)
    chart.setNoDataText("暂无数据")
    chart.setNoDataTextColor(R.color.color_999999.toColor())
    // Resets any zoom or pan so the chart starts at full view.
    chart.fitScreen()
    //图表描述
    chart.description.isEnabled = false
    chart.setPinchZoom(false)
    chart.setDrawGridBackground(false)


    var l: Legend = chart.legend
    l.isEnabled = false
    val viewPortHandler: ViewPortHandler = chart.viewPortHandler
    val xAxis: XAxis = chart.xAxis
    val leftAxisTrans: Transformer = chart.getTransformer(YAxis.AxisDependency.LEFT)

    chart.setXAxisRenderer(HomeCustomXAxisRenderer(
        viewPortHandler,
        xAxis, leftAxisTrans
    ))

    //X轴
    xAxis.position = XAxis.XAxisPosition.BOTTOM
    //是否绘制X轴上的网格线（背景里面的竖线）
    xAxis.setDrawGridLines(false)
    //X轴间距
    xAxis.granularity = 1f
    xAxis.setLabelCount(6)
    xAxis.axisLineColor = color
    xAxis.textColor = R.color.color_999999.toColor()

    val yAxis: YAxis = chart.axisLeft
    // Asks for six labels without forcing that exact count, so the library may choose other evenly
    // spaced values.
    yAxis.setLabelCount(6, false)
    yAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
    //顶部间距
    yAxis.spaceTop = 15f
    //Y轴最小值
    yAxis.axisMinimum = 0f
    // Zero is a fully transparent ARGB colour, so y-axis text is invisible even before the empty
    // formatter below.
    yAxis.textColor = 0
    yAxis.axisLineColor = color
    yAxis.gridColor = color
    //绘制Y轴
    yAxis.setDrawAxisLine(true)
    //是否绘制0所在的网格线
    yAxis.setDrawZeroLine(false)
    //是否绘制网格线
    yAxis.setDrawGridLines(true)
    yAxis.valueFormatter = object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return ""
        }
    }
    //隐藏右侧Y轴
    val rightAxis: YAxis = chart.axisRight
    rightAxis.isEnabled = false
}

/**
 * Fills a line chart from the given entries. x-axis labels come from each entry's data object, and
 * the left axis starts at the lowest y value, capped at 0.
 */
fun setData(list: List<Entry>, chart: LineChart, formatter: ValueFormatter) {

    // On an empty list, existing data is cleared and set to null so the chart shows its no-data
    // text. If the chart had no data, nothing changes.
    if (Lists.isEmpty(list)) {
        if (chart.lineData != null) {
            chart.lineData.clearValues()
            chart.data = null
            chart.notifyDataSetChanged()
            chart.requestLayout()
        }
        return
    }
    var minY = 0F
    var list2 = arrayListOf<Entry>()
    var listMonth = arrayListOf<String>()
    for (i in list.indices) {
        // minY starts at 0 and only ever takes the smaller value, so it ends as the lowest y but
        // never above 0. For y values 3, -2 and 5 it ends as -2; if every y is positive it stays
        // 0.
        minY = min(list[i].y, minY)
        list2.add(list[i])
        // Kotlin's toString on a null data object yields "null", which then shows as the label.
        listMonth.add(list[i].data.toString())
    }
    //左侧Y轴最小值取数据中的最小值（不大于0）
    var leftAxis: YAxis = chart.axisLeft
    leftAxis.apply {
        axisMinimum = minY
    }
    var set1: LineDataSet
    // The reuse path keeps the earlier set's colours, fill and text sizes and swaps only the
    // values and the formatter. The cast assumes that the first set is a LineDataSet.
    if (chart.data != null && chart.data.dataSetCount > 0) {
        set1 = chart.data.getDataSetByIndex(0) as LineDataSet
        set1.apply {
            //设置Y值格式化类对象
            valueFormatter = formatter
            //值模型-数据模型
            values = list2
        }
        // The data object recomputes its min and max from the new values first, and then the chart
        // recomputes its axes from them. Without both calls the old ranges would stay.
        chart.data.notifyDataChanged()
        chart.notifyDataSetChanged()
    } else {
        set1 = LineDataSet(list2, "")
        set1.apply {
            //设置Y值格式化类对象
            valueFormatter = formatter
            valueTextSize = 8f
            //设置是否绘制点图标
            setDrawIcons(false)
            //是否高亮显示
            isHighlightEnabled = false
            // Inside apply this sets the data set's line colour, and the following
            // setCircleColor(color) reads that same property back, so the points match the line.
            color = R.color.base_color.toColor()
            //是否绘制点
            setDrawCircles(true)
            //点的颜色
            setCircleColor(color)
            //线宽
            lineWidth = 1f
            //点的半径
            circleRadius = 3f
            //是否进行区域填充
            setDrawFilled(true)
            fillDrawable = DrawableHelper.getDrawable(chart.context, R.drawable.fade_line_chart)
            //是否绘制出现在拐点上的洞
            setDrawCircleHole(false)
            valueTextSize = 10f
            valueTextColor = Color.parseColor("#999999")
        }

        //构造LineData的数据集合
        val dataSets = ArrayList<ILineDataSet>()
        //添加各条曲线的数据模型
        dataSets.add(set1)
        //构造LineData对象
        val data = LineData(dataSets)
        data.setDrawValues(true)//让点有值
        data.setValueTextSize(10f)
        // Copies the set's grey value colour to the whole LineData so that every set shares it.
        data.setValueTextColor(set1.valueTextColor)
        chart.setData(data)
    }
    //X轴数据集合的格式化操作对象
    val xValues: ValueFormatter = IndexAxisValueFormatter(listMonth)
    //给X轴设置标签格式化对象
    chart.xAxis.valueFormatter = xValues
    chart.invalidate()
}

/**
 * Fills a bar chart in which bar height is the magnitude of y and colour shows its sign. Labels
 * and the empty-list case work as in the line version.
 */
fun setData(list: List<Entry>, chart: BarChart, formatter: ValueFormatter) {

    if (Lists.isEmpty(list)) {
        if (chart.barData != null) {
            chart.barData.clearValues()
            chart.data = null
            chart.notifyDataSetChanged()
            chart.requestLayout()
        }
        return
    }

    val entries = arrayListOf<BarEntry>()
    val listMonth = arrayListOf<String>()
    val green_max = ContextCompat.getColor(chart.context, R.color.color_green_end)
    val green_min = ContextCompat.getColor(chart.context, R.color.color_green_start)
    val colors = Lists.newArrayList<GradientColor>()
    val red_max = ContextCompat.getColor(chart.context, R.color.color_red_transparent)
    val red_min = ContextCompat.getColor(chart.context, R.color.color_red)
    //BarEntry  : x y /  y:正数为绿色，其余为红色
    for (i in list.indices) {
        val x = list[i].x
        //去一下负号，正常显示
        val y = abs(list[i].y)
        val data = list[i].y
        entries.add(BarEntry(x, y, data))
        listMonth.add(list[i].data.toString())
        // Only strictly positive y gets the green gradient. Zero and negative values get red. One
        // gradient is added per entry, in entry order.
        if (list[i].y > 0) {
            //渐变色 最大最小
            colors.add(GradientColor(green_max, green_min))
        } else//红色
            colors.add(GradientColor(red_max, red_min))
    }

    var set1: BarDataSet
    if (chart.data != null && chart.data.dataSetCount > 0) {
        // As in the line version, bar width and text styling from the first build persist. Only
        // the values, formatter and gradients are replaced.
        set1 = chart.data.getDataSetByIndex(0) as BarDataSet
        set1.apply {//设置Y值格式化类对象
            valueFormatter = formatter
            values = entries
            gradientColors = colors
        }
        chart.data.notifyDataChanged()
        chart.notifyDataSetChanged()
    } else {
        set1 = BarDataSet(entries, "")
        set1.apply {
            setDrawIcons(false)//设置是否绘制点图标
            valueTextSize = 8f//数值文字大小
            valueFormatter = formatter//设置Y值格式化类对象
            gradientColors = colors
            isHighlightEnabled = false
        }
        //构造BarData的数据集合
        val dataSets = ArrayList<IBarDataSet>()
        //添加数据模型
        dataSets.add(set1)
        val data = BarData(dataSets)
        //总数据
        data.setValueTextSize(10f)
        data.setValueTextColor(Color.parseColor("#999999"))
        //柱子宽度
        data.barWidth = 0.3F
        chart.data = data
    }

    val xValues: ValueFormatter = IndexAxisValueFormatter(listMonth)
    chart.xAxis.valueFormatter = xValues
    chart.invalidate()
}
