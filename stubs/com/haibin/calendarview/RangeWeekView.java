// Stand-in for haibin CalendarView 3.6/3.7 (not served here): only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/** A week view whose subclass draws the days of a selected range (isSelectedPre/Next: the days beside are selected too). */
public abstract class RangeWeekView extends WeekView {
    public RangeWeekView(Context context) {
        super(context);
    }

    @Override
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext);

    @Override
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    @Override
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
