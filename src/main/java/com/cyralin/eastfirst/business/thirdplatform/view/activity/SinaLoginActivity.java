/*
 * Runs a Weibo SSO authorisation and hands the result to SinaLoginManager before finishing.
 * onCreate builds AuthInfo and SsoHandler and starts authorize with a SinaAuthListener.
 * onActivityResult forwards returned results to the handler so that the listener gets called. A
 * valid token is saved in slot 5 of ThirdPlatformTokenStore and passed on; an invalid token, a
 * cancel or an SDK exception reports status 2 or 1. Every listener path ends with finish().
 */
package com.cyralin.eastfirst.business.thirdplatform.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.cyralin.eastfirst.business.thirdplatform.manager.SinaLoginManager;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.thirdplatfom.ThirdPlatformTokenStore;

public class SinaLoginActivity extends Activity {

    private SsoHandler ssoHandler;

    private AuthInfo authInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both Exception and Error are caught, so a failure while building the SDK objects or
        // starting authorisation reports status 2 and closes the activity.
        try {
            startAuthorize();
        } catch (Exception e) {
            notifyLoginResult(2);
            finish();
        } catch (Error e) {
            notifyLoginResult(2);
            finish();
        }
    }

    private void startAuthorize() {
        // Uses the configured app key and redirect URL with the comma-separated scope list below.
        authInfo = new AuthInfo(this, AppConfig.sinaAppKey, AppConfig.sinaRedirectUrl,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorize(new SinaAuthListener());
    }


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // to get the result from sso
        // login.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * status: 1 取消, 2 失败
     */
    private void notifyLoginResult(int status) {
        SinaLoginManager.getInstance().onAuthResult(status);
    }

    private void notifyLoginToken(Oauth2AccessToken token) {
        SinaLoginManager.getInstance().onTokenReceived(token);
    }

    class SinaAuthListener implements WeiboAuthListener {
        @Override public void onComplete(Bundle values) {
            Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A null token, or one that fails isSessionValid, is reported as status 2.
            if (oauth2AccessToken != null && oauth2AccessToken.isSessionValid()) {
                ThirdPlatformTokenStore.saveToken(SinaLoginActivity.this,
                        5, oauth2AccessToken);
                notifyLoginToken(oauth2AccessToken);

                MToast.showToast(getApplicationContext(), "正在获取授权信息", 0);
            } else {
                notifyLoginResult(2);
            }

            // Runs on both branches, so the activity closes after a success and after a rejected
            // token.
            finish();
        }

        @Override public void onCancel() {
            notifyLoginResult(1);
            finish();
        }

        @Override public void onWeiboException(WeiboException e) {
            e.printStackTrace();
            notifyLoginResult(2);
            finish();
        }
    }

}
