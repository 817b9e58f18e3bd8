/*
 * Runs Sina Weibo login for one caller at a time as a lazily created singleton. login remembers
 * the activity and listener. It then either reuses a still-valid stored token for platform 5 to
 * fetch user info directly, or opens SinaLoginActivity to authorize. onAuthResult reports failures
 * and onTokenReceived fetches user info for a new token. Both use the fetcher and listener stored
 * by login, so login must run first.
 */
package com.cyralin.eastfirst.business.thirdplatform.manager;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.login.SinaUserInfoFetcher;
import com.cyralin.eastfirst.business.thirdplatform.view.activity.SinaLoginActivity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.thirdplatfom.ThirdPlatformTokenStore;

public class SinaLoginManager {
    private Oauth2AccessToken accessToken;//Sina授权信息
    private SinaUserInfoFetcher userInfoLoader;
    private boolean forceLogin;//是否强制授权
    private Activity activity;
    private ThirdLoginListener listener;//第三方登录
    private static SinaLoginManager instance;

    private SinaLoginManager() {
    }

    public static SinaLoginManager getInstance() {
        if (instance == null) {
            synchronized (SinaLoginManager.class) {
                // The second null check inside the lock keeps two threads that both passed the
                // first check from each building an instance.
                if (instance == null) {
                    instance = new SinaLoginManager();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, boolean forcelogin, ThirdLoginListener listener) {
        this.activity = activity;
        this.forceLogin = forcelogin;
        this.listener = listener;
        accessToken = ThirdPlatformTokenStore.readAccessToken(activity, 5);
        userInfoLoader = new SinaUserInfoFetcher();
        // forceLogin skips the stored token even when its session is valid, which always sends the
        // user through the authorization screen.
        if (!forceLogin && accessToken.isSessionValid()) {
            userInfoLoader.fetchUserInfo(accessToken, listener);
            AppUtils.showToast("正在获取授权信息");
        } else {
            Intent intent = new Intent(activity, SinaLoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Result 1 reports error -3 and result 2 reports -2, both tagged with platform 5. Other values
     * are ignored, and so is any call made while no listener is set.
     */
    public void onAuthResult(int result) {
        switch (result) {
            case 1:
                if (listener != null)
                    listener.onError(5, -3);
                break;
            case 2:
                if (listener != null)
                    listener.onError(5, -2);
                break;
        }
    }

    public void onTokenReceived(Oauth2AccessToken accessToken) {
        // Uses the fetcher and listener from the most recent login call.
        userInfoLoader.fetchUserInfo(accessToken, listener);
    }

}
