/*
 * Signals an action's success or failure, carrying no result or cause.
 */
package com.galvizo.familytime.network.callback;

public interface ActionCallback {
    void onFailure();

    void onSuccess();
}
