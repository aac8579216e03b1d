package com.galvizo.familytime.callback;

import com.galvizo.familytime.network.responsebean.LoginResponse;

/**
 * Hears both outcomes of a login; failure carries no reason.
 */
public interface LoginCallback {
    void onLoginSuccess(LoginResponse response);

    void onLoginFailed();
}
