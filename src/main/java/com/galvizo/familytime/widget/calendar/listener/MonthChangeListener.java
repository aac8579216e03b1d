package com.galvizo.familytime.widget.calendar.listener;

/**
 * onMonthChanged gets the year and the month (1-12) of each page ExpCalendarView shows.
 * onMonthScrolled gets the horizontal drag of a swipe as a fraction of the view's width, negative
 * towards the next page.
 */
public interface MonthChangeListener {
    void onMonthChanged(int year, int month);

    void onMonthScrolled(float offset);
}
