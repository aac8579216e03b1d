package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.TimeLineModel;

/**
 * Delivers one timeline item on success, while onFailed carries no cause.
 */
public interface TimeLineCallback {
    void onSuccess(TimeLineModel timeLineModel);

    void onFailed();
}
