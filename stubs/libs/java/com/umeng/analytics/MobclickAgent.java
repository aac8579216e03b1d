/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics would send to outside hosts).
 * Keeps the events and page times it is given in memory and logs them; nothing leaves the
 * device.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static final List<String> events = new ArrayList<>();
    /**
     * Start time of each page or activity now shown, and the total time each has been shown.
     */
    private static final Map<String, Long> startTimes = new HashMap<>();
    private static final Map<String, Long> durations = new HashMap<>();

    public static void onPageStart(String page) {
        start(page);
    }

    public static void onPageEnd(String page) {
        end(page);
    }

    public static void onResume(Context context) {
        start(context.getClass().getName());
    }

    public static void onPause(Context context) {
        end(context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    /**
     * An event with one value, kept as "eventId=value".
     */
    public static void onEvent(Context context, String eventId, String value) {
        record(eventId + "=" + value);
    }

    /**
     * The events given so far, oldest first.
     */
    public static synchronized List<String> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    private static synchronized void record(String event) {
        events.add(event);
        Log.i(TAG, "event " + event);
    }

    private static synchronized void start(String name) {
        startTimes.put(name, SystemClock.elapsedRealtime());
        Log.i(TAG, "start " + name);
    }

    private static synchronized void end(String name) {
        Long start = startTimes.remove(name);
        if (start == null) {
            Log.w(TAG, "end of " + name + " without a start");
            return;
        }
        long shown = SystemClock.elapsedRealtime() - start;
        Long total = durations.get(name);
        durations.put(name, (total == null ? 0 : total) + shown);
        Log.i(TAG, "end " + name + " after " + shown + " ms, " + durations.get(name) + " ms in all");
    }
}
