package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.TimeLineModel;

/**
 * Delivers one timeline item on success, while onUpdateError carries no cause.
 */
public interface TimeLineCallback {
    void onTodoLoaded(TimeLineModel timeLineModel);

    void onUpdateError();
}
