// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.Transformer;

/** Each entry as a bar from 0 to its value, barWidth wide, filled with its colour or gradient. */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow, mDrawValueAboveBar = true, mFitBars;
    private final Paint mShadowPaint = new Paint();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every set's bar shadow uses this one grey in this stub, while MPAndroidChart takes each
        // set's own bar shadow colour, which defaults to this same grey.
        mShadowPaint.setColor(Color.rgb(215, 215, 215));
    }

    public BarData getBarData() {
        return mData;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Widens the x range by half a bar at each end, so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        mData.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    @Override
    protected float[] xRange() {
        float[] r = super.xRange();
        float half = mFitBars ? mData.getBarWidth() / 2 : 0;
        return new float[]{r[0] - half, r[1] + half};
    }

    private RectF bar(Transformer t, Entry e) {
        float half = mData.getBarWidth() / 2, top = t.pixelY(e.getY() * mPhaseY), base = t.pixelY(0);
        base = Math.min(Math.max(base, mViewPortHandler.getContentRect().top), mViewPortHandler.getContentRect().bottom);
        return new RectF(t.pixelX(e.getX() - half), Math.min(top, base), t.pixelX(e.getX() + half), Math.max(top, base));
    }

    @Override
    protected void drawData(Canvas c) {
        RectF r = mViewPortHandler.getContentRect();
        for (IBarDataSet s : mData.getDataSets()) {
            BarDataSet set = (BarDataSet) s;
            Transformer t = getTransformer(set.getAxisDependency());
            for (int i = 0; i < set.getEntryCount(); i++) {
                RectF b = bar(t, set.getEntryForIndex(i));
                if (mDrawBarShadow) c.drawRect(b.left, r.top, b.right, r.bottom, mShadowPaint);
                GradientColor g = set.getGradientColor(i);
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setShader(g == null ? null : new LinearGradient(0, b.bottom, 0, b.top, g.getStartColor(), g.getEndColor(), Shader.TileMode.CLAMP));
                mRenderPaint.setColor(set.getColor(i));
                c.drawRect(b, mRenderPaint);
                mRenderPaint.setShader(null);
            }
        }
    }

    /** The selected bar under a veil of the set's highlight colour. */
    @Override
    protected void drawHighlight(Canvas c, DataSet<?> set, Entry e) {
        if (!set.isHighlightEnabled()) return;
        mRenderPaint.setColor(set.getHighLightColor());
        mRenderPaint.setAlpha(((BarDataSet) set).getHighLightAlpha());
        c.drawRect(bar(getTransformer(set.getAxisDependency()), e), mRenderPaint);
    }

    @Override
    protected float valueY(Transformer t, Entry e) {
        RectF b = bar(t, e);
        // Text always goes against the top edge of the bar, so for a negative value it sits at the
        // zero line; MPAndroidChart puts the text of a negative bar below its lower end.
        return mDrawValueAboveBar ? b.top - dp(4) : b.top + mValuePaint.getTextSize();
    }
}
