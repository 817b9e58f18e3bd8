/*
 * Runs a QQ login through the Tencent SDK, reports the outcome to QQLoginManager and then closes
 * itself. onCreate starts the login with loginListener. On success that listener saves the token,
 * sets it on the shared Tencent object and requests the user profile; userInfoListener turns the
 * profile reply into a LoginInfo. Every failure path (cancel, SDK error, empty reply or a missing
 * JSON field) finishes the activity and reports status 1 or 2. The second step reads back the
 * token saved in slot 3 of ThirdPlatformTokenStore, so that save must happen before the profile
 * request.
 */
package com.cyralin.eastfirst.business.thirdplatform.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.manager.QQLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.manager.ThirdLoginManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.thirdplatfom.ThirdPlatformTokenStore;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginActivity extends Activity {

    /**
     * Shared instance taken from ThirdLoginManager in onCreate; both listeners use it, so it must
     * be set before any callback arrives.
     */
    Tencent tencent;

    /**
     * First step, which handles the login reply. getString and getLong throw when a key is absent,
     * and the catch then finishes the activity and reports status 2.
     */
    IUiListener loginListener = new QQLoginListener() {
        @Override
        protected void handleResponse(JSONObject response) {
            try {
                String openid = response.getString("openid");
                long expires_in = response.getLong("expires_in");
                String access_token = response.getString("access_token");

                // build oauth2AccessToken
                Oauth2AccessToken oauth2AccessToken = new Oauth2AccessToken();
                // expires_in is stored as its decimal string, so 3600 becomes "3600".
                oauth2AccessToken.setExpiresIn(expires_in + "");
                oauth2AccessToken.setToken(access_token);
                oauth2AccessToken.setUid(openid);
                ThirdPlatformTokenStore.saveToken(QQLoginActivity.this, 3,
                        oauth2AccessToken);

                // getQQToken() a few lines below reads these values, so they are set before
                // UserInfo is built.
                tencent.setAccessToken(access_token, expires_in + "");
                tencent.setOpenId(openid);

                UserInfo info = new UserInfo(QQLoginActivity.this, tencent.getQQToken());
                // The profile reply goes to userInfoListener, and the activity stays open until
                // that reply or a failure arrives.
                info.getUserInfo(userInfoListener);

                // The toast is shown as soon as the profile request is issued, before its reply
                // arrives.
                MToast.showToast(getApplicationContext(), "正在获取授权信息", 0);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                notifyLoginResult(2);
            }
        }
    };

    /**
     * Second step, which turns the profile reply into a LoginInfo for QQLoginManager.
     */
    IUiListener userInfoListener = new QQLoginListener() {
        @Override
        protected void handleResponse(JSONObject response) {
            try {
                String icon = response.getString("figureurl_qq_2");
                String nickname = response.getString("nickname");
                String gender = response.getString("gender");

                // Only the two gender strings checked below map to 1 and 2; any other value,
                // including an empty one, stays 0.
                int genderInt = 0;
                if (gender.equals("男")) {
                    genderInt = 1;
                } else if (gender.equals("女")) {
                    genderInt = 2;
                }
                // Reads back the token that loginListener saved in slot 3, rather than keeping it
                // in a field.
                Oauth2AccessToken token = ThirdPlatformTokenStore.readAccessToken(QQLoginActivity.this,
                        3);
                LoginInfo info = new LoginInfo(3,
                        token, genderInt, nickname, "", icon, "");
                notifyLoginInfo(info);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                notifyLoginResult(2);
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tencent = ThirdLoginManager.getInstance().getTencent();
        // The reply reaches loginListener either directly or through onActivityResult below.
        tencent.login(this, "all", loginListener);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the returned result to the Tencent SDK, which then calls loginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }


    /**
     * status: 1 取消, 2 失败
     */
    private void notifyLoginResult(int status) {
        QQLoginManager.getInstance().onAuthResult(status);
    }

    private void notifyLoginInfo(LoginInfo loginInfo) {
        QQLoginManager.getInstance().onLoginInfoReceived(loginInfo);
    }

    /**
     * Base listener shared by both steps. It treats a null or empty reply as failure, maps cancel
     * to status 1 and error to status 2, and passes any non-empty reply to handleResponse.
     */
    class QQLoginListener implements IUiListener {
        @Override public void onComplete(Object o) {
            if (o == null) {
                finish();
                notifyLoginResult(2);
            } else {
                // The reply is cast to JSONObject; an object with no keys counts as failure, the
                // same as null.
                JSONObject jsonResponse = (JSONObject) o;
                if (jsonResponse.length() == 0) {
                    finish();
                    notifyLoginResult(2);
                } else {
                    handleResponse(jsonResponse);
                }
            }

        }

        /**
         * Does nothing by default; each of the two listeners above overrides it.
         */
        protected void handleResponse(JSONObject response) {

        }

        @Override public void onError(UiError uiError) {
            finish();
            notifyLoginResult(2);
        }

        @Override public void onCancel() {
            finish();
            notifyLoginResult(1);

        }
    }
}
