// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso). There is no Weibo app here: authorize
// answers as a Weibo user who accepts, handing WeiboAuthListener.onComplete the token Bundle the SDK
// gives (uid, access_token, expires_in, refresh_token); the uid is kept per app install.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
    private static final long EXPIRES_IN = 157679999L;
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (authInfo == null || authInfo.getAppKey() == null || authInfo.getAppKey().length() == 0) {
                    listener.onWeiboException(new WeiboException("app key is empty"));
                    return;
                }
                SharedPreferences prefs = activity.getApplicationContext()
                        .getSharedPreferences("weibo_sdk_standin", Context.MODE_PRIVATE);
                String uid = prefs.getString("uid_" + authInfo.getAppKey(), null);
                if (uid == null) {
                    uid = String.valueOf(1000000000L + (long) (new Random().nextDouble() * 8999999999L));
                    prefs.edit().putString("uid_" + authInfo.getAppKey(), uid).apply();
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", String.valueOf(EXPIRES_IN));
                values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                listener.onComplete(values);
            }
        });
    }

    /**
     * authorize hands its answer to the listener directly, so no activity result is pending.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
