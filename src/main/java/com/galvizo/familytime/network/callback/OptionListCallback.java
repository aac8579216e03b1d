package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.OptionResponse;

import java.util.List;

/**
 * Delivers the option list on success, while onUpdateError carries no detail.
 */
public interface OptionListCallback {
    void onOptionsLoaded(List<OptionResponse> list);

    void onUpdateError();
}
