/*
 * Builds today's date afresh on each decorate call and restyles a cell only when its day has that
 * date and the cell is a TextView.
 */
package com.galvizo.familytime.widget.calendar.listener;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.galvizo.familytime.widget.calendar.model.CalendarDay;

import java.util.Calendar;

/**
 * Marks today's cell with bold orange text. Other cells are left as they are.
 */
public class DayDecorator {

    private static final int TODAY_COLOR = Color.rgb(0xFF, 0x66, 0x00);

    public void decorate(View cell, CalendarDay day) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 matches CalendarDay's 1-12 months; equals then
        // compares dates only, ignoring markers.
        CalendarDay today = new CalendarDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        // A null day never matches, since equals rejects anything that is not a CalendarDay.
        if (today.equals(day) && cell instanceof TextView) {
            TextView textView = (TextView) cell;
            textView.setTextColor(TODAY_COLOR);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
