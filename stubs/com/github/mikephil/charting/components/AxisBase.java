// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/** What both axes share: line, grid, labels and the range they span (fixed, or taken from the data). */
public abstract class AxisBase extends ComponentBase {
    private int gridColor = Color.GRAY, axisLineColor = Color.GRAY, labelCount = 6;
    private boolean drawGridLines = true, drawAxisLine = true, drawLabels = true, centerAxisLabels;
    private float granularity = 1f, customMin = Float.NaN, customMax = Float.NaN;
    private ValueFormatter valueFormatter;
    /** The range in use (set by the chart before it draws) and the label positions in it. */
    public float mAxisMinimum, mAxisMaximum;
    public float[] mEntries = new float[0];

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }

    /** The stand-in never forces labels to the exact count; it picks a round step near range / count. */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getAxisMinimum() {
        return Float.isNaN(customMin) ? mAxisMinimum : customMin;
    }

    public void setAxisMinimum(float min) {
        customMin = min;
    }

    public float getAxisMaximum() {
        return Float.isNaN(customMax) ? mAxisMaximum : customMax;
    }

    public void setAxisMaximum(float max) {
        customMax = max;
    }

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            DecimalFormat f = new DecimalFormat("#,##0.##");
            return new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return f.format(value);
                }
            };
        }
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Sets the range from the data's (fixed ends win, spaceTop/spaceBottom are percents of the data range)
     * and puts labels at multiples of a round step of at least the granularity, for the part that shows.
     */
    public void calculate(float dataMin, float dataMax, float spaceBottom, float spaceTop, float shownPart) {
        float range = dataMax - dataMin;
        if (range == 0) {
            dataMax += 1;
            dataMin -= 1;
            range = 2;
        }
        mAxisMinimum = Float.isNaN(customMin) ? dataMin - range * spaceBottom / 100f : customMin;
        mAxisMaximum = Float.isNaN(customMax) ? dataMax + range * spaceTop / 100f : customMax;
        double raw = (mAxisMaximum - mAxisMinimum) * shownPart / labelCount, mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag, step = Math.max(granularity, (n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * mag);
        if (Double.isNaN(step) || step <= 0) step = 1;
        int from = (int) Math.ceil(mAxisMinimum / step), to = (int) Math.floor(mAxisMaximum / step);
        mEntries = new float[Math.max(0, to - from + 1)];
        for (int i = 0; i < mEntries.length; i++) mEntries[i] = (float) ((from + i) * step);
    }

    /** The step between labels (1 when there is one label or none). */
    public float step() {
        return mEntries.length > 1 ? mEntries[1] - mEntries[0] : 1f;
    }
}
