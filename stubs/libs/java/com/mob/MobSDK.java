/*
 * Stand-in for com.mob.MobSDK (the MobTech SDK is not served here and would reach outside
 * hosts). It only keeps the application context that the ShareSDK stand-in signs in with.
 */
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
        Log.i("MobSDK", "stand-in initialized; no MobTech service is contacted");
    }

    /**
     * The context given to init, or null before it.
     */
    public static Context getContext() {
        return context;
    }
}
