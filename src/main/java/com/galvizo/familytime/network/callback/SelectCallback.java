package com.galvizo.familytime.network.callback;

/**
 * Reports the position of a deleted item, or a failed delete.
 */
public interface SelectCallback {
    void onItemDeleted(int position);

    void showDeleteError();
}
