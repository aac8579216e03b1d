/*
 * Delivers loaded user info on success, while onLoadFailed carries no cause.
 */
package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.UserInfoResponse;

public interface UserInfoCallback {
    void onUserInfoLoaded(UserInfoResponse userInfoResponse);

    void onLoadFailed();
}
