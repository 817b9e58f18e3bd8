// Stand-in for the QQ Connect SDK (com.tencent.connect.auth): the signed-in session (app id, token, openid).
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String accessToken;
    private String openId;
    private long expireTimeMillis;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        this.accessToken = token;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (Exception e) {
            seconds = 0;
        }
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeMillis;
    }
}
