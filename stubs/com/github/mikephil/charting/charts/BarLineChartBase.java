// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

/**
 * A chart with an x axis and a y axis on each side: grid, axis lines and labels, the data drawn by the
 * subclass, a tap that selects the nearest value, and a horizontal drag that scrolls a zoomed chart.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT), mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer mLeftTrans = new Transformer(mViewPortHandler), mRightTrans = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftTrans);
    private final Paint mGridBackPaint = new Paint(), mBorderPaint = new Paint(), mLinePaint = new Paint(), mYLabelPaint;
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG), mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawGridBackground, mDrawBorders, mPinchZoom, mScaleEnabled = true;
    private int mMaxVisibleCount = 100;
    private float mDownX, mLastX;
    private boolean mDragged;

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGridBackPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mYLabelPaint = new Paint(mXAxisRenderer.getPaintAxisLabels());
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftTrans : mRightTrans;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackPaint.setColor(color);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    public void setBorderWidth(float widthDp) {
        mBorderPaint.setStrokeWidth(dp(widthDp));
    }

    /** Kept for the app's calls; the stand-in has no pinch zoom, only zoom() and a drag that scrolls. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /**
     * The flag is stored but never read in this stub, whereas MPAndroidChart uses it to allow
     * pinch and double-tap zoom.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Value texts are drawn only while fewer entries than this (times the zoom) show. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** Zooms the x axis by scaleX around pixel x (y zoom is not kept). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewPortHandler.zoom(scaleX, x);
        invalidate();
    }

    public void fitScreen() {
        mViewPortHandler.fitScreen();
        invalidate();
    }

    /** The x range of the data before fixed ends apply; bar charts widen it. */
    protected float[] xRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (IDataSet<?> s : mData.getDataSets()) {
            for (Entry e : ChartData.set(s).getValues()) {
                min = Math.min(min, e.getX());
                max = Math.max(max, e.getX());
            }
        }
        return new float[]{min, max};
    }

    /** Lays out the content rectangle and the axes' ranges for the current size, data and zoom. */
    protected void calculate() {
        float[] x = xRange();
        mXAxis.calculate(x[0], x[1], 0, 0, 1f / mViewPortHandler.getScaleX());
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (int pass = 0; pass < 2 && min > max; pass++) {
                for (IDataSet<?> s : mData.getDataSets()) {
                    if (pass == 0 && ChartData.set(s).getAxisDependency() != axis.getAxisDependency()) continue;
                    for (Entry e : ChartData.set(s).getValues()) {
                        min = Math.min(min, e.getY());
                        max = Math.max(max, e.getY());
                    }
                }
            }
            axis.calculate(min, max, axis.getSpaceBottom(), axis.getSpaceTop(), 1f);
            getTransformer(axis.getAxisDependency()).prepare(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(), axis.getAxisMinimum(), axis.getAxisMaximum());
        }
        float pad = dp(8), line = mYLabelPaint.getFontSpacing();
        float left = pad + labelWidth(mAxisLeft), right = pad + labelWidth(mAxisRight);
        boolean labels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled(), bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mViewPortHandler.setContent(getPaddingLeft() + left, getPaddingTop() + pad + (labels && !bottom ? 2 * line : line),
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - pad - (labels && bottom ? 2 * line : 0));
    }

    private boolean drawsLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled() && Color.alpha(axis.getTextColor()) != 0;
    }

    private float labelWidth(YAxis axis) {
        float w = 0;
        if (drawsLabels(axis) && axis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            for (float v : axis.mEntries) w = Math.max(w, mYLabelPaint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        }
        return w;
    }

    @Override
    protected void drawChart(Canvas c) {
        calculate();
        RectF r = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) c.drawRect(r, mGridBackPaint);
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) drawYAxis(c, axis, r);
        mXAxisRenderer.renderGridLines(c);
        mXAxisRenderer.renderAxisLine(c);
        c.save();
        // Clips only left and right, so data past the top or bottom of the content rectangle still
        // draws; MPAndroidChart by default clips data to the whole content rectangle.
        c.clipRect(r.left, 0, r.right, getHeight());
        drawData(c);
        if (mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                DataSet<?> set = ChartData.set(mData.getDataSetByIndex(h.getDataSetIndex()));
                Entry e = set == null ? null : entryAt(set, h.getX());
                if (e != null) drawHighlight(c, set, e);
            }
        }
        c.restore();
        drawValues(c);
        mXAxisRenderer.renderAxisLabels(c);
        if (mDrawBorders) c.drawRect(r, mBorderPaint);
    }

    private void drawYAxis(Canvas c, YAxis axis, RectF r) {
        if (!axis.isEnabled()) return;
        Transformer t = getTransformer(axis.getAxisDependency());
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mLinePaint.setColor(axis.getGridColor());
        mYLabelPaint.setColor(axis.getTextColor());
        boolean outside = axis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        mYLabelPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float lx = left == outside ? r.left - dp(4) : r.right + dp(4);
        if (!outside) lx = left ? r.left + dp(4) : r.right - dp(4);
        for (float v : axis.mEntries) {
            float y = t.pixelY(v);
            if (axis.isDrawGridLinesEnabled()) c.drawLine(r.left, y, r.right, y, mLinePaint);
            if (drawsLabels(axis)) c.drawText(axis.getValueFormatter().getFormattedValue(v), lx, y + mYLabelPaint.getTextSize() / 3, mYLabelPaint);
        }
        if (axis.isDrawZeroLineEnabled() && axis.mAxisMinimum < 0 && axis.mAxisMaximum > 0) {
            mLinePaint.setColor(axis.getZeroLineColor());
            c.drawLine(r.left, t.pixelY(0), r.right, t.pixelY(0), mLinePaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(axis.getAxisLineColor());
            float x = left ? r.left : r.right;
            c.drawLine(x, r.top, x, r.bottom, mLinePaint);
        }
    }

    /** Writes the formatted value of each entry in view above it, while few enough values show. */
    private void drawValues(Canvas c) {
        if (mData.getEntryCount() >= mMaxVisibleCount * mViewPortHandler.getScaleX()) return;
        for (IDataSet<?> s : mData.getDataSets()) {
            DataSet<?> set = ChartData.set(s);
            if (!set.isDrawValuesEnabled()) continue;
            mValuePaint.setTextSize(dp(set.getValueTextSize()));
            mValuePaint.setColor(set.getValueTextColor());
            Transformer t = getTransformer(set.getAxisDependency());
            RectF r = mViewPortHandler.getContentRect();
            for (Entry e : set.getValues()) {
                float x = t.pixelX(e.getX());
                if (x >= r.left && x <= r.right) c.drawText(set.getValueFormatter().getFormattedValue(e.getY()), x, valueY(t, e), mValuePaint);
            }
        }
    }

    /** Where an entry's value text has its baseline. */
    protected float valueY(Transformer t, Entry e) {
        return t.pixelY(e.getY() * mPhaseY) - dp(5);
    }

    protected abstract void drawData(Canvas c);

    /** Marks a selected value. */
    protected abstract void drawHighlight(Canvas c, DataSet<?> set, Entry e);

    protected static Entry entryAt(DataSet<?> set, float x) {
        for (Entry e : set.getValues()) if (e.getX() == x) return e;
        return null;
    }

    /** A tap selects the nearest value of the sets that allow it (or clears the selection); a drag scrolls. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!hasValues()) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragged = false;
                getParent().requestDisallowInterceptTouchEvent(mViewPortHandler.getScaleX() > 1);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag here only scrolls and never moves the selection, while MPAndroidChart by
                // default moves the highlight along with a drag on a chart that is not zoomed in.
                if (Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) mDragged = true;
                mViewPortHandler.scroll(ev.getX() - mLastX);
                mLastX = ev.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged) select(ev.getX());
                return true;
            default:
                return true;
        }
    }

    private void select(float px) {
        calculate();
        Highlight best = null;
        Entry bestEntry = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<?> set = ChartData.set(mData.getDataSetByIndex(i));
            if (!set.isHighlightEnabled()) continue;
            for (Entry e : set.getValues()) {
                // The tap's y is ignored and only the pixel x distance counts, so among sets with
                // an entry at the same x the first set in order wins; MPAndroidChart also weighs
                // the tap's height to choose between them.
                float d = Math.abs(getTransformer(set.getAxisDependency()).pixelX(e.getX()) - px);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                    bestEntry = e;
                }
            }
        }
        Highlight[] now = mIndicesToHighlight;
        boolean again = best != null && now != null && now[0].getX() == best.getX() && now[0].getDataSetIndex() == best.getDataSetIndex();
        highlightValue(again ? null : best);
        if (mSelectionListener == null) return;
        if (again || best == null) mSelectionListener.onNothingSelected();
        else mSelectionListener.onValueSelected(bestEntry, best);
    }
}
