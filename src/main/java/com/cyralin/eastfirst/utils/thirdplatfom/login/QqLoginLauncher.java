/*
 * Starts a QQ login for ThirdLoginManager. It stores the caller's callback in the static
 * sharedCallback and opens QQLoginActivity, which reads that callback back on creation. The
 * constructor loads the token saved under type 3.
 */
package com.cyralin.eastfirst.utils.thirdplatfom.login;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.utils.thirdplatfom.ThirdPlatformTokenStore;

public class QqLoginLauncher implements LoginStarter {

    private Activity activity;
    private Oauth2AccessToken accessToken;
    int tokenType = 3;
    boolean forceLogin = false;
    CommentCallback callback;
    static CommentCallback sharedCallback;


    public QqLoginLauncher(Activity activity) {
        this.activity=activity;
        loadToken();
    }

    public void loadToken() {
        accessToken = ThirdPlatformTokenStore.readAccessToken(activity, tokenType);
    }

    public void launchQQLogin() {
        Intent intent = new Intent();
        intent.setClass(activity, QQLoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void login(boolean isForceLogin, CommentCallback callback) {
        forceLogin = isForceLogin;
        this.callback = callback;
        // The field is static so that the separately created QQLoginActivity can reach it; a
        // second login replaces the earlier callback.
        sharedCallback = callback;
        launchQQLogin();
    }
}
