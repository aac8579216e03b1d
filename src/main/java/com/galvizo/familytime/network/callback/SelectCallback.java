package com.galvizo.familytime.network.callback;

/**
 * Reports a selected position, or a dismissal with no selection.
 */
public interface SelectCallback {
    void onSelect(int postion);

    void onDismiss();
}
