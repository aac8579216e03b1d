/*
 * Delivers the returned user info on success, while onFailed carries no cause.
 */
package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.UserInfoResponse;

public interface UserInfoResultCallback {
    void onSuccess(UserInfoResponse userInfoResponse);

    void onFailed();
}
