// Stand-in for the QQ Connect SDK (not served here): the app id, access token and openid of a login.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String accessToken;
    private long expireTimeMillis;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    /** expiresIn is in seconds from now, as a decimal string. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (RuntimeException e) {
            seconds = 0;
        }
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** A token and openid are set and the token has not expired. */
    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && openId != null && !openId.isEmpty()
                && System.currentTimeMillis() < expireTimeMillis;
    }
}
