/*
 * Stand-in for cn.sharesdk.framework.PlatformDb (ShareSDK is not served here).
 * Holds the user id and token of a platform's last sign-in.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String token;

    void put(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
