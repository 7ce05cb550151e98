// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x axis: its line, its grid lines and a label at each label position. */
public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mLinePaint = new Paint();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        // MPAndroidChart sizes the label text as 10 dp. This stub uses the scaled density instead,
        // so the size also follows the user's font scale.
        mAxisLabelPaint.setTextSize(10 * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    public Paint getPaintAxisLabels() {
        return mAxisLabelPaint;
    }

    /** Where label i sits: on its position, or halfway to the next with centred labels. */
    protected float labelX(int i) {
        return mTrans.pixelX(mXAxis.mEntries[i] + (mXAxis.isCenterAxisLabelsEnabled() ? mXAxis.step() / 2 : 0));
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        mLinePaint.setColor(mXAxis.getGridColor());
        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            float x = mTrans.pixelX(mXAxis.mEntries[i]);
            if (x >= r.left && x <= r.right) c.drawLine(x, r.top, x, r.bottom, mLinePaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? r.bottom : r.top;
        mLinePaint.setColor(mXAxis.getAxisLineColor());
        c.drawLine(r.left, y, r.right, y, mLinePaint);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float line = mAxisLabelPaint.getFontSpacing();
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? r.bottom + line : r.top - line / 2;
        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            float x = labelX(i);
            if (x < r.left - 1 || x > r.right + 1) continue;
            String label = mXAxis.getValueFormatter().getFormattedValue(mXAxis.mEntries[i]);
            if (label != null && !label.isEmpty()) drawLabel(c, label, x, y);
        }
    }

    /** Draws one label with its first line's baseline at y. */
    protected void drawLabel(Canvas c, String label, float x, float y) {
        // MPAndroidChart's drawLabel also takes an anchor point and a rotation angle. This stub's
        // four-argument form draws unrotated text centred on x.
        c.drawText(label, x, y, mAxisLabelPaint);
    }
}
