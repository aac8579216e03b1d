/*
 * Receives edit requests from a tap on a row and delete requests, each with the row's adapter
 * position.
 */
package com.galvizo.familytime.widget.deleterecyclerview;

public interface OnItemEditAndDeleteListener {
    void onItemEdit(int position);
    void onItemDelete(int position);
}
