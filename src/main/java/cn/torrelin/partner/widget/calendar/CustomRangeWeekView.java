/*
 * Draws the week row of a range calendar with the month view's static helpers, so both views show
 * the same discs, bands and text. The scheme dot sits at seven eighths of the cell height, radius
 * one sixteenth: a 64-pixel cell puts it 56 down, radius 4.
 */
package cn.torrelin.partner.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeWeekView;

/**
 * Week row of a range pick, drawn as {@link CustomRangeMonthView} draws its days.
 */
public class CustomRangeWeekView extends RangeWeekView {

    public CustomRangeWeekView(Context context) {
        super(context);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        return CustomRangeMonthView.drawSelected(canvas, x, y, mItemWidth, mItemHeight, mSelectedPaint, isSelectedPre, isSelectedNext);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 7 / 8f, mItemHeight / 16f, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // Selected days use the selection paint, other selectable days the current-month paint,
        // and the rest the other-month paint.
        CustomRangeMonthView.drawText(canvas, calendar, x, y, mItemWidth, mItemHeight, isSelected ? mSelectTextPaint : isSelectable(calendar) ? mCurMonthTextPaint : mOtherMonthTextPaint);
    }
}
