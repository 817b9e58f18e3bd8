/*
 * Keeps one OAuth token per platform type in a private SharedPreferences file, under four keys
 * prefixed with the type number. saveToken writes the four values and readAccessToken rebuilds an
 * Oauth2AccessToken from them. clear removes them. All three methods reach the file through prefs,
 * which uses the application context.
 */
package com.cyralin.eastfirst.utils.thirdplatfom;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 第三方平台授权令牌的本地保存，按平台类型分开（3 QQ，4 微信，5 新浪微博）
 */
public class ThirdPlatformTokenStore {

    private static final String PREFS = "third_platform_token";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, int type, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // Each key is the type followed by a suffix: type 4 writes 4_uid, 4_token, 4_refresh_token
        // and 4_expires_time. apply updates the in-memory values at once and writes to disk in the
        // background. A null context or token writes nothing.
        prefs(context).edit()
                .putString(type + "_uid", token.getUid())
                .putString(type + "_token", token.getToken())
                .putString(type + "_refresh_token", token.getRefreshToken())
                .putLong(type + "_expires_time", token.getExpiresTime())
                .apply();
    }

    /**
     * 没有保存过时返回空令牌（isSessionValid 为 false）
     */
    public static Oauth2AccessToken readAccessToken(Context context, int type) {
        // A fresh token is returned even for a null context. Keys that were never written read as
        // empty strings and an expiry of 0, which is how an unsaved platform comes back.
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences sp = prefs(context);
        token.setUid(sp.getString(type + "_uid", ""));
        token.setToken(sp.getString(type + "_token", ""));
        token.setRefreshToken(sp.getString(type + "_refresh_token", ""));
        token.setExpiresTime(sp.getLong(type + "_expires_time", 0));
        return token;
    }

    public static void clear(Context context, int type) {
        prefs(context).edit()
                .remove(type + "_uid")
                .remove(type + "_token")
                .remove(type + "_refresh_token")
                .remove(type + "_expires_time")
                .apply();
    }
}
