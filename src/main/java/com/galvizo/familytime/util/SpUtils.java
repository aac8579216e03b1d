/*
 * Thin wrappers over SharedPreferences: each call opens the named file and reads or writes one
 * key, committing writes synchronously. Missing keys read back as defaults: an empty string, -1 or
 * false. getUserId reads the same user_id entry that LoginManager writes, and getBabyId reads
 * baby_id_key from that same file.
 */
package com.galvizo.familytime.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvizo.familytime.base.App;

public class SpUtils {
    public static String spName = "one_time_sp_name";
    public static String keyName = "key";

    public static String getUserId() {
        return getString(App.getAppContext(), "USER_INFO", "user_id");
    }

    public static String getString(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void putInt(Context context, String spName, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit writes before returning, but its success flag is discarded here, so the put
        // methods report no failure.
        editor.commit();
    }

    public static void putString(Context context, String spName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String spName, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean clear(Context context, String spName) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
        // Removes every key in the file and returns commit's result, which is true when the write
        // succeeded.
        return sp.edit().clear().commit();
    }

    public static int getBabyId() {
        // -1 therefore means either that no baby id is stored or that a -1 was stored.
        return getInt(App.getAppContext(), "USER_INFO", "baby_id_key");
    }

    public static int getInt(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getInt(key, -1);
    }

    public static boolean getBoolean(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }
}
