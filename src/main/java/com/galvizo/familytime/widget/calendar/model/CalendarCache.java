package com.galvizo.familytime.widget.calendar.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The marked days shown by ExpCalendarView, kept across pages and mode changes. Used on the main
 * thread only.
 */
public class CalendarCache {

    private static CalendarCache instance;

    private Map<CalendarDay, CalendarDay> markedDays = new HashMap<>();
    private Runnable clearListener;

    private CalendarCache() {
    }

    public static CalendarCache getInstance() {
        if (instance == null) {
            instance = new CalendarCache();
        }
        return instance;
    }

    /**
     * Stores the day with its marker, replacing an earlier marker for the same date.
     */
    public void addMarkedDay(CalendarDay day) {
        markedDays.put(day, day);
    }

    /**
     * The marked day with the same date, or null when that date has no marker.
     */
    public CalendarDay getMarkedDay(CalendarDay day) {
        return markedDays.get(day);
    }

    /**
     * Run after each clear, so the shown calendar drops the markers it shows; the fresh markers
     * come back through addMarkedDay.
     */
    public void setClearListener(Runnable listener) {
        clearListener = listener;
    }

    public void clear() {
        markedDays.clear();
        if (clearListener != null) {
            clearListener.run();
        }
    }
}
