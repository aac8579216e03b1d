package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.RankResponse;

import java.util.List;

/**
 * Delivers rank entries on success, while onLoadFailed carries no cause.
 */
public interface RankListCallback {
    void onRankLoaded(List<RankResponse> rankResponses);

    void onLoadFailed();
}
