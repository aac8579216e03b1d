/*
 * Delivers the updated timeline item on success, while onUpdateError carries no cause.
 */
package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.TimeLineModel;

public interface TimeLineItemCallback {
    void onUpdateSuccess(TimeLineModel timeLineResponse);

    void onUpdateError();
}
