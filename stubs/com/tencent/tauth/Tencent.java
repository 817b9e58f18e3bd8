// Stand-in for the QQ Connect SDK (com.tencent.tauth). There is no QQ app here: login answers as a QQ user
// who accepts (IUiListener.onComplete with the token JSON: openid, access_token, expires_in; the openid is
// kept per app install), and shares complete as sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final long EXPIRES_IN = 7776000L;
    private final Context context;
    private final QQToken token;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        if (context == null) {
            return null;
        }
        return new Tencent(appId == null ? "" : appId, context);
    }

    /**
     * Results are handed to the listener directly by login and the share calls, so there is never a pending
     * activity result to deliver.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return activity != null;
    }

    /**
     * The scope is ignored in this stub, while the QQ SDK asks the user to grant the permissions
     * it names.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        if (activity == null || listener == null) {
            return -1;
        }
        SharedPreferences prefs = context.getSharedPreferences("qq_connect_standin", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid_" + token.getAppId(), null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid_" + token.getAppId(), openId).apply();
        }
        final String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        final String finalOpenId = openId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("openid", finalOpenId);
                    json.put("access_token", accessToken);
                    json.put("expires_in", EXPIRES_IN);
                    listener.onComplete(json);
                } catch (Exception e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        deliverShare(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        deliverShare(params, listener);
    }

    /**
     * Both share calls end here with no QQ or Qzone screen opened, unlike the QQ SDK, and any
     * non-empty bundle is reported as sent.
     */
    private void deliverShare(final Bundle params, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (params == null || params.isEmpty()) {
                    listener.onError(new UiError(-6, "empty share", "no share parameters"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    listener.onComplete(json);
                } catch (Exception e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
