/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (ShareSDK is not served here).
 * Hands out one Platform object per platform name.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    /**
     * The platform of that name, the same object on every call; null for a name that is not
     * known.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null && Wechat.NAME.equals(name)) {
            platform = new Wechat();
            platforms.put(name, platform);
        }
        return platform;
    }
}
