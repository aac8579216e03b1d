package com.galvizo.familytime.widget.calendar.model;

import java.util.Locale;

/**
 * One calendar date, month 1-12, with an optional marker (count and colour). Two days are equal
 * when their dates are equal, whatever their markers.
 */
public class CalendarDay {

    private int year;
    private int month;
    private int day;
    private int markerCount;
    private int markerColor;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    /**
     * 1 for January to 12 for December.
     */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * The date as yyyy-MM-dd.
     */
    public String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * Gives this day a marker and returns it. A count of 0 or less means no marker.
     */
    public CalendarDay withMarker(int count, int color) {
        this.markerCount = count;
        this.markerColor = color;
        return this;
    }

    public int getMarkerCount() {
        return markerCount;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }
}
