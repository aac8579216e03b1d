package com.galvizo.familytime.util;

import android.content.Context;

import com.galvizo.familytime.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics calls. Each one is an event handed to MobclickAgent: a page or action under
 * its own name, and the baby's profile choices as an event with the chosen value.
 */
public class AnalyticsHelper {

    /**
     * Nothing to set up: MobclickAgent is ready once loaded, and App's earlier trackPage call
     * depends on that.
     */
    public static void init(Context context) {
    }

    public static void trackPage(Context context, String name) {
        MobclickAgent.onEvent(context, name);
    }

    public static void setBabyBirthday(Context context, String birthday) {
        MobclickAgent.onEvent(context, "baby_birthday", birthday);
    }

    public static void setBabyProfileBirthday(Context context, String birthday) {
        MobclickAgent.onEvent(context, "baby_profile_birthday", birthday);
    }

    /**
     * gender is "m" or "f".
     */
    public static void setBabyGender(Context context, String gender) {
        MobclickAgent.onEvent(context, "baby_gender", gender);
    }

    public static void setBabyProfileGender(Context context, String gender) {
        MobclickAgent.onEvent(context, "baby_profile_gender", gender);
    }

    /**
     * role is "father" or "mother".
     */
    public static void setBabyRole(Context context, String role) {
        MobclickAgent.onEvent(context, "baby_role", role);
    }

    /**
     * Tracks page "push" when the activity was opened from a push.
     */
    public static void showPushPage(BaseActivity activity) {
        if (activity.launchedFromPush) {
            trackPage(activity, "push");
        }
    }
}
