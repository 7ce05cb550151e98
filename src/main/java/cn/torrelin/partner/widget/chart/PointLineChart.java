/*
 * Extends the line chart's highlight. After the base drawing, it paints a disc in the data set's
 * colour at the highlighted entry and a smaller white disc over it, which leaves a coloured ring.
 * One anti-aliased paint is reused, its colour set before each circle.
 */
package cn.torrelin.partner.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Transformer;

/**
 * A line chart that marks the selected value with a ringed point in the line's colour, for lines
 * drawn without circles.
 */
public class PointLineChart extends LineChart {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointLineChart(Context context) {
        super(context);
    }

    public PointLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawHighlight(Canvas c, DataSet<?> set, Entry e) {
        super.drawHighlight(c, set, e);
        Transformer t = getTransformer(set.getAxisDependency());
        // The y value is scaled by mPhaseY so the ring follows the line while it animates in.
        float x = t.pixelX(e.getX()), y = t.pixelY(e.getY() * mPhaseY);
        paint.setColor(set.getColor());
        c.drawCircle(x, y, dp(5), paint);
        paint.setColor(Color.WHITE);
        c.drawCircle(x, y, dp(2.5f), paint);
    }
}
