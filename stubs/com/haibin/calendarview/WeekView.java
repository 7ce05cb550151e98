// Stand-in for haibin CalendarView 3.6/3.7 (not served here): only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;

/** The days of one week, in one row: the view of a collapsed calendar, which this app never shows. */
public class WeekView extends BaseView {
    public WeekView(Context context) {
        super(context, 1);
    }
}
