/*
 * Receives a map from calendar day to a count when calendar stats load.
 */
package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.widget.calendar.model.CalendarDay;

import java.util.Map;

public interface CalendarStatsCallback {
    void onCalendarStats(Map<CalendarDay, Integer> map);
}
