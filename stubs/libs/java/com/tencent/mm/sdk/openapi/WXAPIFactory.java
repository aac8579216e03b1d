/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (the WeChat SDK is not served here).
 * Its IWXAPI asks the PackageManager whether the WeChat package is installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * The app id and signature check only matter to the WeChat app itself, which this
     * stand-in never talks to.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final PackageManager packageManager = context.getPackageManager();
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    packageManager.getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Any installed WeChat is taken to support the sign-in API.
                return isWXAppInstalled();
            }
        };
    }
}
