package com.galvizo.familytime.network.callback;

/**
 * Reports a selected position, or a failure with no cause.
 */
public interface IndexCallback {
    void onSelected(int position);
    void onFailed();
}
