/*
 * Receives add requests from a footer press, and delete requests carrying the row's adapter
 * position.
 */
package com.galvizo.familytime.widget.deleterecyclerview;

public interface OnAddAndDeleteItemListener {
    void onAddClick();
    void onDeleteClick(int position);
}
