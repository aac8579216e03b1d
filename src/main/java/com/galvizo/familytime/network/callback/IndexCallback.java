package com.galvizo.familytime.network.callback;

/**
 * Reports the position of a deleted item, or a failed delete with no cause.
 */
public interface IndexCallback {
    void onItemDeleted(int position);
    void onDeleteError();
}
