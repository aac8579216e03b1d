package com.galvizo.familytime.util;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The date texts the app sends, shows and compares, read and written in the device's zone. */
public class DateUtilsTest {

    @Test
    public void readsAndWritesTheAppsDateTexts() {
        assertEquals(DateUtils.parseDate("2019-03-08"), DateUtils.parseDate("2019-03-08 21:15:00"));
        assertEquals(DateUtils.parseDate("2019-03-08") + (21 * 60 + 15) * 60000L,
                DateUtils.parseDateTime("2019-03-08 21:15:00"));
        assertEquals("2019-03-08 21:15", DateUtils.formatTimestamp(DateUtils.parseDateTime("2019-03-08 21:15:00")));
        assertEquals("3月8日", DateUtils.formatMonthDay("2019-03-08"));
        assertEquals(2019, DateUtils.getYear("2019-03-08"));
        assertEquals(3, DateUtils.getMonth("2019-03-08"));
        assertEquals(8, DateUtils.getDayOfMonth("2019-03-08"));
        // Minutes added past midnight move the date on.
        assertEquals("2019-03-09 00:20:00", DateUtils.formatWithMinuteOffset("2019-03-08 23:50", 30));
        // Unreadable texts give 0 or "" instead of failing.
        assertEquals(0, DateUtils.parseDate("选择日期"));
        assertEquals("", DateUtils.formatMonthDay("3/8"));
        assertEquals("", DateUtils.formatWithMinuteOffset("2019.03.08 23:50", 30));
    }

    @Test
    public void daysBetweenCountsCalendarDaysAcrossDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(7, DateUtils.daysBetween(new java.util.Date(DateUtils.parseDate("2019-03-28")),
                    new java.util.Date(DateUtils.parseDate("2019-04-04"))));
            assertEquals(-1, DateUtils.daysBetween(new java.util.Date(DateUtils.parseDate("2019-10-28")),
                    new java.util.Date(DateUtils.parseDate("2019-10-27"))));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
