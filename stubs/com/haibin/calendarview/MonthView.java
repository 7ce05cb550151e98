// Stand-in for haibin CalendarView 3.6/3.7 (not served here): only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;

/** The days of one month, in six rows. */
public class MonthView extends BaseView {
    public MonthView(Context context) {
        super(context, 6);
    }
}
