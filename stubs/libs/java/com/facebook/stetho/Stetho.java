/*
 * Stand-in for com.facebook.stetho.Stetho (not served here; the real one bridges the app to a
 * desktop browser's debugging tools). It opens no bridge and only says so.
 */
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public class Stetho {
    public static void initializeWithDefaults(Context context) {
        Log.i("Stetho", "stand-in: no debugging bridge is opened for " + context.getPackageName());
    }
}
