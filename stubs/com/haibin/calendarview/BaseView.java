// Stand-in for haibin CalendarView 3.6/3.7 (not served here): only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Rows of day cells, a week to a row starting on Sunday. Each cell is a view that the user taps (its
 * content description is the date, "yyyy-MM-dd") and that draws itself through the hooks below, which
 * subclasses override to draw days their own way; x and y are the cell's top left in its canvas.
 */
public abstract class BaseView extends ViewGroup {
    protected CalendarView mDelegate;
    protected int mItemWidth, mItemHeight;
    protected final Paint mCurMonthTextPaint = paint(0xff333333), mOtherMonthTextPaint = paint(0xffcccccc),
            mCurDayTextPaint = paint(0xff1e88e5), mSelectTextPaint = paint(Color.WHITE), mSelectedPaint = paint(0xff1e88e5),
            mSchemePaint = paint(0xffff8800);
    private final int rows;
    private int firstColumn;

    BaseView(Context context, int rows) {
        super(context);
        this.rows = rows;
        float density = context.getResources().getDisplayMetrics().density;
        mItemHeight = (int) (44 * density);
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSelectTextPaint}) {
            p.setTextSize(15 * density);
            p.setTextAlign(Paint.Align.CENTER);
        }
    }

    private static Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    void setup(CalendarView delegate, List<Calendar> days, int firstColumn) {
        mDelegate = delegate;
        this.firstColumn = firstColumn;
        removeAllViews();
        for (Calendar day : days) addView(new Cell(getContext(), day));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mItemWidth = width / 7;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, rows * mItemHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int at = firstColumn + i, x = at % 7 * mItemWidth, y = at / 7 * mItemHeight;
            getChildAt(i).layout(x, y, x + mItemWidth, y + mItemHeight);
        }
    }

    /** Whether the day can be picked: inside the range and not intercepted. */
    protected boolean isSelectable(Calendar calendar) {
        return mDelegate.isSelectable(calendar);
    }

    void refresh() {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).invalidate();
    }

    /** Draws the selection (a disc); returns whether a marked day's scheme is drawn over it. */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 2, mSelectedPaint);
        return true;
    }

    /** Draws a marked day's dot in its scheme colour. */
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        if (calendar.getSchemeColor() != 0) mSchemePaint.setColor(calendar.getSchemeColor());
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f, mItemHeight / 16f, mSchemePaint);
    }

    /** Draws the day's number: white when selected, grey when it cannot be picked, blue for today. */
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        Paint p = isSelected ? mSelectTextPaint : !isSelectable(calendar) ? mOtherMonthTextPaint
                : calendar.equals(mDelegate.today()) ? mCurDayTextPaint : mCurMonthTextPaint;
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mItemHeight / 2f - (p.ascent() + p.descent()) / 2, p);
    }

    private final class Cell extends View {
        private final Calendar day;

        Cell(Context context, Calendar day) {
            super(context);
            this.day = day;
            setContentDescription(day.toString());
            setOnClickListener(v -> mDelegate.onClickDay(day));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean selected = mDelegate.isSelected(day), scheme = day.hasScheme();
            boolean overSelection = !selected || onDrawSelected(canvas, day, 0, 0, scheme, mDelegate.isSelected(day.plusDays(-1)), mDelegate.isSelected(day.plusDays(1)));
            if (scheme && overSelection) onDrawScheme(canvas, day, 0, 0, selected);
            onDrawText(canvas, day, 0, 0, scheme, selected);
        }
    }
}
