/*
 * Hosts a Weibo SSO login. onCreate builds the AuthInfo and SsoHandler and calls authorize with a
 * SinaAuthListener, taking its callback from SinaLoginLauncher.sharedCallback. The result returns
 * via onActivityResult, which must pass it to the SsoHandler before the listener runs. A valid
 * token is saved under type 5 and handed to SinaTokenLoginTask together with the callback. An
 * invalid token, a cancel or an SDK exception finishes the activity and reports 2, 1 or 2.
 */
package com.cyralin.eastfirst.utils.thirdplatfom.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.thirdplatfom.ThirdPlatformTokenStore;
import com.cyralin.eastfirst.utils.thirdplatfom.login.task.SinaTokenLoginTask;

public class SinaLoginActivity extends Activity {

    
    /**
     * 新浪微博SDK的SSO授权处理器，需要在onActivityResult中
     * 调用SsoHandler#authorizeCallBack后，授权回调才会被执行
     */
    private SsoHandler ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSinaLogin();
    }


    private AuthInfo authInfo;

    private CommentCallback loginCallback;
    
    private void startSinaLogin() {
        // The app key, redirect URL and permission scope list identify this app to the SDK and
        // decide what the token may access.
        authInfo = new AuthInfo(SinaLoginActivity.this, AppConfig.sinaAppKey, AppConfig.sinaRedirectUrl,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(SinaLoginActivity.this, authInfo);
        loginCallback = SinaLoginLauncher.sharedCallback;
        ssoHandler.authorize(new SinaAuthListener());
    }
    class SinaAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // parseAccessToken builds the token from the returned bundle, and isSessionValid
            // chooses between the task path and the error path.
            Oauth2AccessToken oauth2=Oauth2AccessToken.parseAccessToken(values);
            if (oauth2.isSessionValid()) {
                // Saved under type 5, the key that SinaLoginLauncher reads, so a later login that
                // is not forced can reuse this token without opening this activity.
                ThirdPlatformTokenStore.saveToken(SinaLoginActivity.this,5, oauth2);
                MToast.showToast(getApplicationContext(), "正在获取授权信息", Toast.LENGTH_SHORT);
                SinaTokenLoginTask tokenLoginTask = new SinaTokenLoginTask();
                tokenLoginTask.start(SinaLoginActivity.this,oauth2,loginCallback);
                // finish follows start, so any later result has to come through the callback given
                // to the task.
                finish();
            } else {
                if (loginCallback != null) {
                    loginCallback.onError(2);
                }
                finish();
            }
            
        }

        @Override
        public void onCancel() {
                if(loginCallback!=null){
                    loginCallback.onError(1);
                }
            finish();
        }

        @Override
        public void onWeiboException(WeiboException exception) {
            exception.printStackTrace();
            if (loginCallback != null) {
                loginCallback.onError(2);
            }
            finish();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
