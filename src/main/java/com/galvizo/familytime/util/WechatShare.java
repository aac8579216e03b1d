/*
 * Starts a WeChat login through ShareSDK only when the WeChat app is installed and supports the
 * API; otherwise loginWithWechat does nothing.
 */
package com.galvizo.familytime.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.galvizo.familytime.base.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatShare {

    private static String wechatAppId = "YOUR_WECHAT_APP_ID";

    public static void loginWithWechat(BaseActivity activity) {
        if (isWechatAvailable(activity)) {
            Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
            // The results of showUser arrive on the activity, which serves as the platform action
            // listener.
            weChat.setPlatformActionListener(activity);
            weChat.SSOSetting(false);
            weChat.showUser(null);
        }
    }

    public static boolean isWechatAvailable(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WechatShare.wechatAppId, false);
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

}
