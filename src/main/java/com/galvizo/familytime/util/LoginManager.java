/*
 * Persists and reads login credentials in SharedPreferences through SpUtils, keeping a main
 * session in the family.token and USER_INFO files and a temporary one in the family.temp and
 * temp_user_info files. restoreSession promotes the temporary session by reading it and writing it
 * into the main files. For a non-null context, reads never return null: absent entries come back
 * as empty strings. saveLogin, getLoginInfo, saveTempLogin and the two clear methods share the
 * class lock, so they do not interleave with each other.
 */
package com.galvizo.familytime.util;

import android.content.Context;

import com.galvizo.familytime.base.App;
import com.galvizo.familytime.network.responsebean.LoginResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginManager {
    /**
     * These are shared, process-wide session flags, and being atomic lets any thread read or flip
     * them without the class lock.
     */
    public static AtomicBoolean loggedIn = new AtomicBoolean(false);
    public static AtomicBoolean tempLoggedIn = new AtomicBoolean(false);
    public static long lastTime = 0;

    public static String getUserId() {
        return SpUtils.getString(App.getAppContext(), "USER_INFO", "user_id");
    }

    /**
     * Reads the temporary session and writes it over the main one; when no temporary session was
     * saved, the empty values read back replace the main credentials.
     */
    public static void restoreSession(Context context) {
        LoginManager.saveLogin(context, readTempLoginInfo(context));
    }

    public synchronized static void saveLogin(Context context, LoginResponse info) {
        // A null context or response writes nothing and leaves any previous session intact.
        if (context == null || info == null) {
            return;
        }
        SpUtils.putString(context, "family.token", "access_token", info.getAccess_token());
        SpUtils.putString(context, "family.token", "expires_in", String.valueOf(info.getExpired_at()));
        SpUtils.putString(context, "family.token", "refresh_token", String.valueOf(info.getRefresh_token()));
        // The user id goes to a separate file from the tokens, the same entry that getUserId and
        // SpUtils.getUserId read.
        SpUtils.putString(context, "USER_INFO", "user_id", info.getUser_id());
    }

    public synchronized static LoginResponse getLoginInfo() {
        return readLoginInfo(App.getAppContext());
    }

    private static LoginResponse readLoginInfo(Context context) {
        if (context == null) {
            return null;
        }
        LoginResponse info = new LoginResponse();
        String accessToken = SpUtils.getString(context, "family.token", "access_token");
        String expiresIn = SpUtils.getString(context, "family.token", "expires_in");
        String refreshToken = SpUtils.getString(context, "family.token", "refresh_token");
        String userId = SpUtils.getString(context, "USER_INFO", "user_id");
        info.setUser_id(userId);
        info.setAccess_token(accessToken);
        // If either setter rejects its stored text with NumberFormatException, both the expiry and
        // the refresh token fall back to empty strings.
        try {
            info.setExpired_at(expiresIn);
            info.setRefresh_token(refreshToken);
        } catch (NumberFormatException e) {
            info.setExpired_at("");
            info.setRefresh_token("");
        }
        return info;
    }

    public synchronized static void saveTempLogin(Context context, LoginResponse info) {
        if (context == null || info == null) {
            return;
        }
        // These keys must match those in readTempLoginInfo exactly, temp_assess_token included, or
        // the temporary session reads back empty.
        SpUtils.putString(context, "family.temp", "temp_assess_token", info.getAccess_token());
        SpUtils.putString(context, "family.temp", "temp_expires_in", String.valueOf(info.getExpired_at()));
        SpUtils.putString(context, "family.temp", "temp_refresh_token", String.valueOf(info.getRefresh_token()));
        SpUtils.putString(context, "temp_user_info", "temp_user_id", info.getUser_id());
    }

    private static LoginResponse readTempLoginInfo(Context context) {
        if (context == null) {
            return null;
        }
        LoginResponse info = new LoginResponse();
        String accessToken = SpUtils.getString(context, "family.temp", "temp_assess_token");
        String expiresIn = SpUtils.getString(context, "family.temp", "temp_expires_in");
        String refreshToken = SpUtils.getString(context, "family.temp", "temp_refresh_token");
        String userId = SpUtils.getString(context, "temp_user_info", "temp_user_id");
        info.setUser_id(userId);
        info.setAccess_token(accessToken);
        try {
            info.setExpired_at(expiresIn);
            info.setRefresh_token(refreshToken);
        } catch (NumberFormatException e) {
            info.setExpired_at("");
            info.setRefresh_token("");
        }
        return info;
    }

    public synchronized static void clearLogin() {
        SpUtils.putString(App.getAppContext(), "USER_INFO", "user_id", "");
        SpUtils.putString(App.getAppContext(), "family.token", "access_token", "");
        // SpUtils.clear then empties both files entirely, including keys not named here.
        SpUtils.clear(App.getAppContext(), "family.token");
        SpUtils.clear(App.getAppContext(), "USER_INFO");
    }

    public synchronized static void clearTempLogin() {
        SpUtils.putString(App.getAppContext(), "temp_user_info", "temp_user_id", "");
        SpUtils.putString(App.getAppContext(), "family.temp", "temp_assess_token", "");
        SpUtils.clear(App.getAppContext(), "family.temp");
        SpUtils.clear(App.getAppContext(), "temp_user_info");
    }
}
