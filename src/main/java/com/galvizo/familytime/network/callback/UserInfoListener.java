/*
 * Delivers user info through onUserInfo, while onLoadFailed carries no cause.
 */
package com.galvizo.familytime.network.callback;

import com.galvizo.familytime.network.responsebean.UserInfoResponse;

public interface UserInfoListener {
    void onUserInfo(UserInfoResponse userInfoResponse);

    void onLoadFailed();
}
