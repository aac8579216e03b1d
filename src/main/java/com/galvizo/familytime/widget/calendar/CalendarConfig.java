package com.galvizo.familytime.widget.calendar;

import com.galvizo.familytime.widget.calendar.model.CalendarDay;

/**
 * Shared settings read by ExpCalendarView. MODE_DEFAULT (day number with a marker dot under it)
 * is the only display style, used for both the month (expanded) and the week (collapsed) display.
 */
public class CalendarConfig {

    public static final int MODE_DEFAULT = 0;

    /**
     * Display style of the month (expanded) display.
     */
    public static int displayMode = MODE_DEFAULT;

    /**
     * Display style of the week (collapsed) display.
     */
    public static int collapsedMode = MODE_DEFAULT;

    /**
     * True while the month is shown, false while a single week is shown.
     */
    public static boolean expanded = true;

    /**
     * The day whose week showWeekMode and whose month showMonthMode show. Null means today.
     */
    public static CalendarDay startDay;
}
