/*
 * Serializable holder for four strings, access_token, refresh_token, expired_at and user_id, each
 * with a getter and setter.
 */
package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    private String access_token;
    /**
     * expired_at stays raw text; any date parsing falls to the caller.
     */
    private String expired_at;
    private String refresh_token;
    /**
     * user_id is a String here, unlike the int user ids in SubTask and TimeLineModel.
     */
    private String user_id;

    public String getAccess_token() {
        return access_token;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
