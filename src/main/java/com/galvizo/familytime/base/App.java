/*
 * Sets up process-wide state when the app process starts: onCreate stores the application context,
 * a main-thread Handler and the main thread id in static fields. It then starts Stetho, creates
 * the DbHelper singleton, starts MobSDK only in the process named com.galvizo.familytime, and
 * initializes analytics. Because the DbHelper instance is built here with the Application, later
 * DAO calls that pass getAppContext() get this same helper.
 */
package com.galvizo.familytime.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.galvizo.familytime.db.DbHelper;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.LogUtils;
import com.facebook.stetho.Stetho;
import com.mob.MobSDK;

import java.util.List;

public class App extends Application {

    private static Context appContext;
    private static Handler handler;
    private static int mainThreadId;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Finds this process's name by matching its pid against the running app processes. With no
     * match it returns an empty name, which fails the comparison in onCreate, so MobSDK is not
     * started.
     */
    private String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

    private void initMobSdk(){
        MobSDK.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.log("启动app");
        AnalyticsHelper.trackPage(this, "appstart");
        appContext = getApplicationContext();
        // Created inside onCreate, which runs on the main thread, so the Handler is bound to the
        // main looper.
        handler = new Handler();
        mainThreadId = android.os.Process.myTid();
        Stetho.initializeWithDefaults(this);
        DbHelper.getInstance(this);
        if("com.galvizo.familytime".equals(getProcessName(this.getApplicationContext())))
            initMobSdk();
        AnalyticsHelper.init(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level){
            case TRIM_MEMORY_UI_HIDDEN:
                LogUtils.log("APP遁入后台");
                break;
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
    }

}
