/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (the WeChat SDK is not served here).
 * Tells whether the WeChat app is on the device.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}
