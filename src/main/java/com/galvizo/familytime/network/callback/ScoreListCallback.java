package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.ScoreResponse;

import java.util.List;

/**
 * Delivers score entries on success, while onLoadFailure carries no cause.
 */
public interface ScoreListCallback {
    void onScoresLoaded(List<ScoreResponse> scoreResponses);

    void onLoadFailure();
}
