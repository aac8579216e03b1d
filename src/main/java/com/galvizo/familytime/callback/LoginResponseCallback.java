package com.galvizo.familytime.callback;

import com.galvizo.familytime.network.responsebean.LoginResponse;

/**
 * Receives the tokens of a successful login; failures are not reported here.
 */
public interface LoginResponseCallback {
    void onLogin(LoginResponse loginResponse);
}
