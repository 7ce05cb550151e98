// Stand-in for haibin CalendarView 3.6/3.7 (not served here): only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A month grid under a bar of week days, one page per month from the range's first month to its last
 * (swipe to change month). Tapping a day selects it (single mode) or sets the start, then the end, of
 * a range (range mode); days outside the range or intercepted by the listener cannot be selected. The
 * year layout shows the twelve months of a year (swipe to change year); tapping one goes to it.
 */
public class CalendarView extends FrameLayout {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private Calendar current, min = new Calendar(1971, 1, 1), max = new Calendar(2055, 12, 31), selected, rangeStart, rangeEnd;
    private boolean rangeMode;
    private int minSelectRange = -1, maxSelectRange = -1;
    private Class<?> monthViewClass = MonthView.class, weekViewClass = WeekView.class;
    private OnCalendarSelectListener selectListener;
    private OnCalendarRangeSelectListener rangeListener;
    private OnCalendarInterceptListener interceptListener;
    private OnMonthChangeListener monthListener;
    private OnYearChangeListener yearListener;
    private final ViewPager months, years;
    private final Pages monthPages = new Pages(true), yearPages = new Pages(false);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        // XML attributes reach only FrameLayout here, so nothing can be set from XML; the library
        // instead reads its own styled attributes from them, such as the year range and the month
        // and week view classes.
        super(context, attrs);
        updateCurrentDate();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        // The bar here always starts on Sunday with these fixed labels, and month grids are offset
        // to match; the library's week bar starts on Sunday by default but can be switched to
        // start on Monday or Saturday.
        for (String d : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView t = new TextView(context);
            t.setText(d);
            t.setGravity(Gravity.CENTER);
            t.setTextColor(Color.GRAY);
            weekBar.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        column.addView(weekBar);
        months = new ViewPager(context);
        months.setId(View.generateViewId());
        column.addView(months, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, new MonthView(context).mItemHeight * 6));
        addView(column);
        years = new ViewPager(context);
        years.setId(View.generateViewId());
        years.setBackgroundColor(Color.WHITE);
        years.setVisibility(GONE);
        addView(years, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        months.setAdapter(monthPages);
        years.setAdapter(yearPages);
        months.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (monthListener != null) monthListener.onMonthChange(yearOf(position), position % 12 + 1);
            }
        });
        years.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (yearListener != null) yearListener.onYearChange(min.getYear() + position);
            }
        });
        scrollToCurrent();
    }

    /** Month pages count from January of the range's first year. */
    private int yearOf(int position) {
        return min.getYear() + position / 12;
    }

    private int position(int year, int month) {
        return (year - min.getYear()) * 12 + month - 1;
    }

    public void updateCurrentDate() {
        current = Calendar.of(java.util.Calendar.getInstance());
    }

    Calendar today() {
        return current;
    }

    public int getCurYear() {
        return current.getYear();
    }

    public int getCurMonth() {
        return current.getMonth();
    }

    public int getCurDay() {
        return current.getDay();
    }

    public void setSelectSingleMode() {
        rangeMode = false;
        clearSelection();
    }

    public void setSelectRangeMode() {
        rangeMode = true;
        clearSelection();
    }

    /** The fewest and most days a range may span (-1: no bound). */
    public void setSelectRange(int minRange, int maxRange) {
        minSelectRange = minRange;
        maxSelectRange = maxRange;
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        min = new Calendar(minYear, minMonth, minDay);
        max = new Calendar(maxYear, maxMonth, maxDay);
        monthPages.notifyDataSetChanged();
        yearPages.notifyDataSetChanged();
        scrollToCurrent();
    }

    public void setMonthView(Class<?> cls) {
        monthViewClass = cls;
        monthPages.notifyDataSetChanged();
    }

    /** Kept for the collapsed (week) mode, which this app never shows. */
    public void setWeekView(Class<?> cls) {
        // The class is only stored: no week page is ever built from it in this stub, while the
        // library instantiates the week view class for its week pager.
        weekViewClass = cls;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener l) {
        selectListener = l;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener l) {
        rangeListener = l;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener l) {
        interceptListener = l;
        refresh();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener l) {
        monthListener = l;
    }

    public void setOnYearChangeListener(OnYearChangeListener l) {
        yearListener = l;
    }

    public void scrollToCurrent() {
        closeYearSelectLayout();
        Calendar at = current.compareTo(min) < 0 ? min : current.compareTo(max) > 0 ? max : current;
        months.setCurrentItem(position(at.getYear(), at.getMonth()), false);
    }

    public boolean isYearSelectLayoutVisible() {
        return years.getVisibility() == VISIBLE;
    }

    public void showYearSelectLayout(int year) {
        years.setCurrentItem(Math.max(0, Math.min(year, max.getYear()) - min.getYear()), false);
        years.setVisibility(VISIBLE);
    }

    public void closeYearSelectLayout() {
        years.setVisibility(GONE);
    }

    boolean isSelectable(Calendar day) {
        return day.compareTo(min) >= 0 && day.compareTo(max) <= 0 && (interceptListener == null || !interceptListener.onCalendarIntercept(day));
    }

    boolean isSelected(Calendar day) {
        if (!rangeMode) return day.equals(selected);
        return rangeStart != null && (rangeEnd == null ? day.equals(rangeStart) : day.compareTo(rangeStart) >= 0 && day.compareTo(rangeEnd) <= 0);
    }

    private void clearSelection() {
        selected = rangeStart = rangeEnd = null;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < months.getChildCount(); i++) ((BaseView) months.getChildAt(i)).refresh();
    }

    void onClickDay(Calendar day) {
        if (day.compareTo(min) < 0 || day.compareTo(max) > 0) {
            if (rangeMode && rangeListener != null) rangeListener.onCalendarSelectOutOfRange(day);
            if (!rangeMode && selectListener != null) selectListener.onCalendarOutOfRange(day);
        } else if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
            interceptListener.onCalendarInterceptClick(day, true);
        } else if (!rangeMode) {
            selected = day;
            refresh();
            if (selectListener != null) selectListener.onCalendarSelect(day, true);
        } else if (rangeStart == null || rangeEnd != null || day.compareTo(rangeStart) < 0) {
            rangeStart = day;
            rangeEnd = null;
            refresh();
            if (rangeListener != null) rangeListener.onCalendarRangeSelect(day, false);
        } else {
            long days = Math.round((day.getTimeInMillis() - rangeStart.getTimeInMillis()) / 86400000.0) + 1;
            if (minSelectRange > 0 && days < minSelectRange || maxSelectRange > 0 && days > maxSelectRange) {
                if (rangeListener != null) rangeListener.onSelectOutOfRange(day, minSelectRange > 0 && days < minSelectRange);
                return;
            }
            rangeEnd = day;
            refresh();
            if (rangeListener != null) rangeListener.onCalendarRangeSelect(day, true);
        }
    }

    /** Month pages (a month view each) or year pages (a grid of the year's months, each going to its month). */
    private final class Pages extends PagerAdapter {
        private final boolean ofMonths;

        Pages(boolean ofMonths) {
            this.ofMonths = ofMonths;
        }

        @Override
        public int getCount() {
            return ofMonths ? position(max.getYear(), max.getMonth()) + 1 : max.getYear() - min.getYear() + 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = ofMonths ? month(yearOf(position), position % 12 + 1) : year(min.getYear() + position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private View month(int year, int month) {
        BaseView view;
        try {
            view = (BaseView) monthViewClass.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        java.util.Calendar c = new Calendar(year, month, 1).toJava();
        List<Calendar> days = new ArrayList<>();
        for (int d = 1; d <= c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH); d++) days.add(new Calendar(year, month, d));
        view.setup(this, days, c.get(java.util.Calendar.DAY_OF_WEEK) - 1);
        return view;
    }

    /**
     * Each month here is a plain text cell; the library's year layout instead draws every month as
     * a small grid of its days through its year view.
     */
    private View year(int year) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(3);
        for (int m = 1; m <= 12; m++) {
            TextView t = new TextView(getContext());
            t.setText(year + "年" + m + "月");
            t.setGravity(Gravity.CENTER);
            final int month = m;
            t.setOnClickListener(v -> {
                months.setCurrentItem(position(year, month), false);
                closeYearSelectLayout();
            });
            GridLayout.LayoutParams p = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            p.width = 0;
            p.height = months.getLayoutParams().height / 4;
            grid.addView(t, p);
        }
        return grid;
    }
}
