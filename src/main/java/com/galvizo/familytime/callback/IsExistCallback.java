package com.galvizo.familytime.callback;

import com.galvizo.familytime.network.responsebean.IsExistResponse;

/**
 * Receives the answer to whether an account of a kind is bound; called on success only.
 */
public interface IsExistCallback {
    void onResult(IsExistResponse response);
}
