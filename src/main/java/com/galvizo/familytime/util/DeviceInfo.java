package com.galvizo.familytime.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;

public class DeviceInfo {

    /**
     * The installed package's versionName, e.g. "1.2.0"; "" if it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * This device as sent to the devices endpoint: its ANDROID_ID, model, brand, OS version and
     * the app's version.
     */
    public static HashMap<String, Object> buildDeviceParams(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("app_version", getAppVersion(activity));
        return params;
    }
}
