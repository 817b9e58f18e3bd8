/*
 * Chooses between a full Weibo login and reuse of the stored token. The constructor reads the
 * token saved under type 5. login stores the callback on the instance and in the static
 * sharedCallback, then calls startLogin. A forced login or an invalid token opens
 * SinaLoginActivity, which reads sharedCallback; otherwise SinaTokenLoginTask runs with the stored
 * token and the callback.
 */
package com.cyralin.eastfirst.utils.thirdplatfom.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.thirdplatfom.ThirdPlatformTokenStore;
import com.cyralin.eastfirst.utils.thirdplatfom.login.task.SinaTokenLoginTask;

public class SinaLoginLauncher implements LoginStarter {

    private Activity activity;
    private Oauth2AccessToken accessToken;
    int tokenType = 5;
    boolean forceLogin = true;
    CommentCallback callback;
    static CommentCallback sharedCallback;

    public SinaLoginLauncher(Activity activity,boolean isForce) {
        this.activity=activity;
        this.forceLogin = isForce;
        loadToken();
    }

    public void loadToken() {
        accessToken = ThirdPlatformTokenStore.readAccessToken(activity, tokenType);
    }

    /**
     * This assumes readAccessToken returned a token object for type 5.
     */
    public boolean isTokenValid() {
        return accessToken.isSessionValid();
    }

    public void startLogin(){
        // Forcing comes from the constructor's isForce; the flag passed to login does not change
        // it.
        if (forceLogin ||!isTokenValid() ) {
            launchSinaLogin();
        } else {
            loginWithToken();
        }
    }

    public void launchSinaLogin() {
        Intent intent = new Intent();
        intent.setClass(activity, SinaLoginActivity.class);
        activity.startActivity(intent);
    }

    public void loginWithToken() {
        SinaTokenLoginTask loginTask = new SinaTokenLoginTask();
        loginTask.start(activity, accessToken, callback);
        MToast.showToast(activity, "正在获取授权信息", Toast.LENGTH_SHORT);
    }


    @Override
    public void login(boolean isForce, CommentCallback callback) {
        this.callback = callback;
        sharedCallback =callback;
        startLogin();
    }
}
