/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat (ShareSDK is not served here).
 * The WeChat platform; it signs in as every stand-in Platform does.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";
}
