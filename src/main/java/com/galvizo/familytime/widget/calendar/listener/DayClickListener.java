package com.galvizo.familytime.widget.calendar.listener;

import android.view.View;

import com.galvizo.familytime.widget.calendar.model.CalendarDay;

/**
 * Called when a day cell of ExpCalendarView is tapped, with the cell and its day.
 */
public interface DayClickListener {
    void onDayClick(View view, CalendarDay day);
}
