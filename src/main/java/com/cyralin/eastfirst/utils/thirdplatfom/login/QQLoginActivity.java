/*
 * Hosts a QQ login. onCreate calls startQQLogin, which takes the callback that
 * QqLoginLauncher.login left in sharedCallback and starts the SDK login with loginListener. The
 * result returns through onActivityResult, which passes it to the SDK so that loginListener fires.
 * A null or empty response, an SDK error or a cancel finishes the activity and calls onError, with
 * 1 for a cancel and 2 otherwise.
 */
package com.cyralin.eastfirst.utils.thirdplatfom.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.config.AppConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginActivity extends Activity{

    static Tencent tencentClient;
    CommentCallback loginCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startQQLogin();
    }

    /**
     * Lazily creates the static client from the given context; startQQLogin replaces it with a
     * client bound to this activity.
     */
    public static Tencent getTencent(Context context) {
        if(tencentClient==null){
            tencentClient =Tencent.createInstance(AppConfig.qqAppId,context);
        }
        return tencentClient;
    }

    private void startQQLogin() {
        // This is read at creation, so QqLoginLauncher.login must set sharedCallback before it
        // opens this activity.
        loginCallback = QqLoginLauncher.sharedCallback;
        tencentClient = Tencent.createInstance(AppConfig.qqAppId,QQLoginActivity.this);
        tencentClient.login(QQLoginActivity.this, "all", loginListener);
    }

    IUiListener loginListener = new QQAuthListener(){
    };

    IUiListener userInfoListener = new QQAuthListener(){
    };

    class QQAuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null response and an empty JSON object both count as failures and are reported
            // with code 2.
            if (response == null) {
                finish();
                if(loginCallback!=null){
                    loginCallback.onError(2);
                }
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse.length() == 0) {
                finish();
                if(loginCallback!=null){
                    loginCallback.onError(2);
                }
                return;
            }
            onUserInfo(jsonResponse);
        }

        protected void onUserInfo(JSONObject response) {

        }

        @Override
        public void onError(UiError e) {
            finish();
            if(loginCallback!=null){
                loginCallback.onError(2);
            }
        }

        @Override
        public void onCancel() {
            finish();
            if(loginCallback!=null){
                loginCallback.onError(1);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Hands the activity result to the SDK so that it can dispatch the result to
        // loginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }
}
