/*
 * Draws each x-axis label as stacked chunks of lineLength characters, one font spacing apart.
 */
package cn.torrelin.partner.widget.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X labels broken into lines of at most lineLength characters, so long channel names fit their slot.
 */
public class CustomXAxisRenderer extends XAxisRenderer {
    private final int lineLength;

    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, int lineLength) {
        super(viewPortHandler, xAxis, trans);
        this.lineLength = lineLength;
    }

    @Override
    protected void drawLabel(Canvas c, String label, float x, float y) {
        // With lineLength 4, "ABCDEFGHIJ" draws "ABCD", "EFGH" and "IJ" on three lines, the last
        // chunk clamped to the label's end. An empty label draws nothing, and lineLength must be
        // positive.
        for (int i = 0; i < label.length(); i += lineLength) {
            super.drawLabel(c, label.substring(i, Math.min(label.length(), i + lineLength)), x, y);
            y += mAxisLabelPaint.getFontSpacing();
        }
    }
}
