package cn.torrelin.partner.widget.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X labels of the home charts: a date "yyyy-MM-dd" shows as "MM-dd", so six days fit the axis.
 */
public class HomeCustomXAxisRenderer extends XAxisRenderer {

    public HomeCustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String label, float x, float y) {
        super.drawLabel(c, label.matches("\\d{4}-\\d{2}-\\d{2}") ? label.substring(5) : label, x, y);
    }
}
