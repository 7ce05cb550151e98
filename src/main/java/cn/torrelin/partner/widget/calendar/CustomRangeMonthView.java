package cn.torrelin.partner.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

/**
 * Month grid of a range pick: selected days are discs joined into one band across the range, marked
 * days get a dot, and the day number is white on the band.
 */
public class CustomRangeMonthView extends RangeMonthView {

    public CustomRangeMonthView(Context context) {
        super(context);
    }

    /** The disc of a selected day, with the band reaching to the selected days beside it. */
    static boolean drawSelected(Canvas canvas, int x, int y, int w, int h, Paint paint, boolean pre, boolean next) {
        float cx = x + w / 2f, cy = y + h / 2f, r = Math.min(w, h) / 2f - 2;
        if (pre) canvas.drawRect(x, cy - r, cx, cy + r, paint);
        if (next) canvas.drawRect(cx, cy - r, x + w, cy + r, paint);
        canvas.drawCircle(cx, cy, r, paint);
        return false;
    }

    static void drawText(Canvas canvas, Calendar calendar, int x, int y, int w, int h, Paint paint) {
        canvas.drawText(String.valueOf(calendar.getDay()), x + w / 2f, y + h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        return drawSelected(canvas, x, y, mItemWidth, mItemHeight, mSelectedPaint, isSelectedPre, isSelectedNext);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 7 / 8f, mItemHeight / 16f, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        drawText(canvas, calendar, x, y, mItemWidth, mItemHeight, isSelected ? mSelectTextPaint : isSelectable(calendar) ? mCurMonthTextPaint : mOtherMonthTextPaint);
    }
}
