// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;

/** Each set as a line through its entries, with its fill below and circles on the points. */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas c) {
        RectF r = mViewPortHandler.getContentRect();
        for (ILineDataSet s : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            if (set.getEntryCount() == 0) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) line.moveTo(t.pixelX(e.getX()), t.pixelY(e.getY() * mPhaseY));
                else line.lineTo(t.pixelX(e.getX()), t.pixelY(e.getY() * mPhaseY));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill always runs down to the bottom of the content area, while
                // MPAndroidChart's default fill stops at zero when the data spans both negative
                // and positive values.
                fill.lineTo(t.pixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), r.bottom);
                fill.lineTo(t.pixelX(set.getEntryForIndex(0).getX()), r.bottom);
                fill.close();
                c.save();
                c.clipPath(fill);
                if (set.getFillDrawable() != null) {
                    set.getFillDrawable().setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                    set.getFillDrawable().draw(c);
                } else {
                    c.drawColor((set.getFillAlpha() << 24) | (set.getColor() & 0xffffff));
                }
                c.restore();
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
            mRenderPaint.setColor(set.getColor());
            c.drawPath(line, mRenderPaint);
            if (!set.isDrawCirclesEnabled()) continue;
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getValues()) {
                float x = t.pixelX(e.getX()), y = t.pixelY(e.getY() * mPhaseY);
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(x, y, dp(set.getCircleRadius()), mRenderPaint);
                if (!set.isDrawCircleHoleEnabled()) continue;
                // The hole is always white and half the circle's radius in this stub, whereas
                // MPAndroidChart takes the set's own circle hole colour and hole radius.
                mRenderPaint.setColor(Color.WHITE);
                c.drawCircle(x, y, dp(set.getCircleRadius()) / 2, mRenderPaint);
            }
        }
    }

    /** Cross lines through the selected point, in the set's highlight colour. */
    @Override
    protected void drawHighlight(Canvas c, DataSet<?> set, Entry e) {
        if (!set.isHighlightEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        Transformer t = getTransformer(set.getAxisDependency());
        float x = t.pixelX(e.getX()), y = t.pixelY(e.getY() * mPhaseY);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dp(0.5f));
        mRenderPaint.setColor(set.getHighLightColor());
        c.drawLine(x, r.top, x, r.bottom, mRenderPaint);
        c.drawLine(r.left, y, r.right, y, mRenderPaint);
    }
}
