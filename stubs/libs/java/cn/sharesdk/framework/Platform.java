/*
 * Stand-in for cn.sharesdk.framework.Platform (ShareSDK is not served here and its sign-in goes
 * to outside hosts). A sign-in here is the device itself: showUser reports onComplete with the
 * device's ANDROID_ID as user id and a fresh token each time.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.provider.Settings;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    /**
     * Action number reported for showUser.
     */
    private static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses between the platform's app and a web page for signing in; the stand-in uses
     * neither, so there is nothing to choose.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * Signs in and reports the user to the listener: onComplete with the user id and token in
     * getDb(), or onError when MobSDK.init has not been called.
     */
    public void showUser(String account) {
        Context context = MobSDK.getContext();
        if (context == null) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("MobSDK.init has not been called"));
            }
            return;
        }
        String userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        db.put(userId, UUID.randomUUID().toString());
        if (listener != null) {
            HashMap<String, Object> user = new HashMap<>();
            user.put("openid", userId);
            listener.onComplete(this, ACTION_USER_INFOR, user);
        }
    }
}
