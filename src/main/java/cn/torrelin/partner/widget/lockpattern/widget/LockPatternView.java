/*
 * Turns touches into an ordered list of cells and draws it. onTouchEvent feeds each touch point to
 * addHit and tells the listener when a stroke starts and ends. onDraw paints from the same pattern
 * list, display mode and last touch point. After completion a caller can set ERROR with setPattern
 * and schedule postClearPatternRunnable, which resets both unless a new touch comes first.
 */
package cn.torrelin.partner.widget.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import cn.torrelin.partner.R;

/**
 * A 3×3 grid of cells; a finger drawn across it connects cells into a pattern, each cell once.
 */
public class LockPatternView extends View {

    public enum DisplayMode {DEFAULT, ERROR}

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    /**
     * One grid cell; there is a single instance per cell, so patterns compare as lists.
     */
    public static final class Cell {
        /**
         * Indexes run 0 to 8 row by row, so the column is index % 3 and the row is index / 3;
         * Cell.of outside that range throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[] CELLS = new Cell[9];

        static {
            for (int i = 0; i < 9; i++) CELLS[i] = new Cell(i);
        }

        private final int index;

        private Cell(int index) {
            this.index = index;
        }

        public static Cell of(int index) {
            return CELLS[index];
        }

        public int getIndex() {
            return index;
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode mode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    private float touchX, touchY;
    private boolean drawing;
    private final Runnable clearPatternRunnable = () -> {
        pattern.clear();
        mode = DisplayMode.DEFAULT;
        invalidate();
    };

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setPattern(DisplayMode mode) {
        this.mode = mode;
        invalidate();
    }

    public void postClearPatternRunnable(long delay) {
        // Cancelling first keeps at most one clear pending, so the delay of the last call wins.
        removePostClearPatternRunnable();
        postDelayed(clearPatternRunnable, delay);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(clearPatternRunnable);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // The grid is a square of the shorter side, centred in the view. At 300×600 the cell size
        // is 100 and the vertical offset 150, so cell 4 centres at (150, 300).
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
    }

    /** The cell whose circle holds the point, or null. */
    private Cell hit(float x, float y) {
        // A touch counts only inside the drawn ring, whose radius is a third of the cell size, so
        // the gaps between cells select nothing.
        float radius = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i), dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) return Cell.of(i);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A clear still pending from the previous attempt is cancelled, so it cannot wipe
                // the new stroke.
                removePostClearPatternRunnable();
                pattern.clear();
                mode = DisplayMode.DEFAULT;
                drawing = true;
                if (listener != null) listener.onPatternStart();
                addHit();
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are checked first and in order, so a fast
                // swipe does not skip a cell between two reported positions.
                for (int i = 0; i < event.getHistorySize(); i++) addHit(event.getHistoricalX(i), event.getHistoricalY(i));
                addHit();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                addHit();
                drawing = false;
                // Cancel is treated like lift-off. The listener gets a copy, so a later clear of
                // the view's list does not empty what it holds; a stroke that hit no cell reports
                // nothing.
                if (!pattern.isEmpty() && listener != null) listener.onPatternComplete(new ArrayList<>(pattern));
                break;
        }
        invalidate();
        return true;
    }

    private void addHit() {
        addHit(touchX, touchY);
    }

    /** Adds the cell under the point, and first the cell a straight stroke to it jumped over. */
    private void addHit(float x, float y) {
        Cell cell = hit(x, y);
        // Misses and cells already used return early, before any in-between cell is added.
        if (cell == null || pattern.contains(cell)) return;
        if (!pattern.isEmpty()) {
            int a = pattern.get(pattern.size() - 1).getIndex(), b = cell.getIndex();
            // (a + b) / 2 is the cell between them only when neither the row step nor the column
            // step is 1. From 0 to 8 it adds 4, from 0 to 2 it adds 1, and from 0 to 5 (rows 0 and
            // 1) nothing. A cell already used is not added again.
            Cell mid = Cell.of((a + b) / 2);
            if (Math.abs(a % 3 - b % 3) != 1 && Math.abs(a / 3 - b / 3) != 1 && !pattern.contains(mid)) pattern.add(mid);
        }
        pattern.add(cell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selected rings, dots and lines take the error colour in ERROR mode; unselected rings
        // stay grey.
        int color = ContextCompat.getColor(getContext(), mode == DisplayMode.ERROR ? R.color.red_light : R.color.base_color);
        float radius = cellSize() / 3;
        paint.setStrokeWidth(radius / 6);
        for (int i = 0; i < 9; i++) {
            boolean selected = pattern.contains(Cell.of(i));
            paint.setColor(selected ? color : ContextCompat.getColor(getContext(), R.color.color_cccccc));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), radius / 3, paint);
            }
        }
        paint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            int a = pattern.get(i - 1).getIndex(), b = pattern.get(i).getIndex();
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1).getIndex();
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
