/*
 * Shows which cells of a pattern are set: setIndicator copies the given cells into its own list
 * and redraws, and onDraw fills those circles and outlines the rest.
 */
package cn.torrelin.partner.widget.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import cn.torrelin.partner.R;

/**
 * A small 3×3 preview of the first pattern drawn, its cells filled.
 */
public class LockPatternIndicator extends View {
    private final List<LockPatternView.Cell> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<LockPatternView.Cell> pattern) {
        cells.clear();
        // Null leaves the list empty, so setDefaultIndicator shows every cell outlined; later
        // changes to the caller's list do not reach the preview.
        if (pattern != null) cells.addAll(pattern);
        invalidate();
    }

    public void setDefaultIndicator() {
        setIndicator(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            // contains finds the cell because Cell.of returns the same instance the pattern holds.
            boolean on = cells.contains(LockPatternView.Cell.of(i));
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(getContext(), on ? R.color.base_color : R.color.color_cccccc));
            // The grid starts at the top-left with no centring: in a 90×90 view size is 30, and
            // cell 5 sits at (75, 45) with radius 7.5.
            canvas.drawCircle(size * (i % 3 + 0.5f), size * (i / 3 + 0.5f), size / 4, paint);
        }
    }
}
