package com.galvizo.familytime.listener;

/**
 * Hands on a single yes/no result.
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
