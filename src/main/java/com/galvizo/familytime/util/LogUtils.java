/*
 * Writes info logs under one tag, prefixed with the caller's class, method and line, taken from a
 * fixed stack depth.
 */
package com.galvizo.familytime.util;

import android.util.Log;

public class LogUtils {

    public static void log(Object content) {
        Log.i("family_time", getCallerTag()+String.valueOf(content));
    }

    private static String getCallerTag() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        return String.format("%s->%s->%d", caller.getClassName(), caller.getMethodName(), caller.getLineNumber())+":<--->:";
    }
}
