// Stand-in for haibin CalendarView 3.6/3.7 (not served here): only the members this app calls.
package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** One day (month 1 to 12) with its marks (schemes). */
public class Calendar implements Serializable, Comparable<Calendar> {
    private static final String[] N = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private int year, month, day, schemeColor;
    private String scheme;
    private final List<Scheme> schemes = new ArrayList<>();

    /** A mark on a day: its colour and text. */
    public static final class Scheme implements Serializable {
        private int color;
        private String text;

        public Scheme() {
        }

        public Scheme(int color, String text) {
            this.color = color;
            this.text = text;
        }

        public int getShcemeColor() {
            return color;
        }

        public String getScheme() {
            return text;
        }
    }

    public Calendar() {
    }

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    static Calendar of(java.util.Calendar c) {
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    public void addScheme(Scheme scheme) {
        schemes.add(scheme);
    }

    public void addScheme(int color, String text) {
        schemes.add(new Scheme(color, text));
    }

    public boolean hasScheme() {
        return scheme != null && !scheme.isEmpty() || !schemes.isEmpty();
    }

    java.util.Calendar toJava() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    /** Local midnight of the day. */
    public long getTimeInMillis() {
        return toJava().getTimeInMillis();
    }

    /** The day this many days later (or earlier). */
    Calendar plusDays(int days) {
        java.util.Calendar c = toJava();
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        return of(c);
    }

    /** The day of the Chinese lunar calendar: the month's name on its first day, else the day's name. */
    public String getLunar() {
        // The library's getLunar returns lunar text that the calendar view stores on the day. This
        // stub computes it from the date with the ICU Chinese calendar.
        ChineseCalendar c = new ChineseCalendar();
        c.setTimeInMillis(getTimeInMillis());
        int d = c.get(ChineseCalendar.DAY_OF_MONTH), m = c.get(ChineseCalendar.MONTH);
        if (d == 1) return (m == 0 ? "正" : m == 10 ? "冬" : m == 11 ? "腊" : N[m]) + "月";
        return d <= 10 ? "初" + N[d - 1] : d < 20 ? "十" + N[d - 11] : d == 20 ? "二十" : d < 30 ? "廿" + N[d - 21] : "三十";
    }

    @Override
    public int compareTo(Calendar o) {
        return Integer.compare((year * 12 + month) * 31 + day, (o.year * 12 + o.month) * 31 + o.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && compareTo((Calendar) o) == 0;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public String toString() {
        // The library's toString gives the date without separators, as yyyyMMdd. This stub adds
        // dashes, and the day cells use that text as their content description.
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
    }
}
