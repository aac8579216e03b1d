/*
 * Receives a loaded list of timeline items, and declares no error path.
 */
package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.TimeLineModel;

import java.util.List;

public interface TimeLineListCallback {
    void showTimeline(List<TimeLineModel> list);
}
