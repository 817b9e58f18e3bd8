/*
 * Logs in with a stored token in two steps. First fetch turns the token into a LoginInfo, then
 * ThirdAccountVerifier checks that account, and the outcome goes to the CommentCallback. An error
 * from either step reaches the same callback, with the platform dropped and only the error code
 * passed on. Subclasses replace only the first step, by overriding fetch.
 */
package com.cyralin.eastfirst.utils.thirdplatfom.login.task;

import android.content.Context;

import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.login.ThirdAccountVerifier;
import com.cyralin.eastfirst.business.thirdplatform.login.SinaUserInfoFetcher;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 用已保存的新浪微博授权登录：取用户资料，校验账号后登录应用，结果交给 CommentCallback
 * （成功 OnSucess(LoginInfo)，失败 onError(错误码)）
 */
public class SinaTokenLoginTask {

    public void start(Context context, Oauth2AccessToken token, final CommentCallback callback) {
        // Adapts ThirdLoginListener to CommentCallback. With a null callback, both success and
        // failure are silently dropped.
        final ThirdLoginListener resultListener = new ThirdLoginListener() {
            @Override
            public void onSuccess(LoginInfo info) {
                if (callback != null) {
                    callback.OnSucess(info);
                }
            }

            @Override
            public void onError(int platform, int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        };
        // Verification runs only after fetch succeeds. A fetch error goes straight to
        // resultListener and skips the verifier.
        fetch(token, new ThirdLoginListener() {
            @Override
            public void onSuccess(LoginInfo info) {
                new ThirdAccountVerifier().verify(info, resultListener, null);
            }

            @Override
            public void onError(int platform, int errorCode) {
                resultListener.onError(platform, errorCode);
            }
        });
    }

    /** 取用户资料（新浪微博） */
    void fetch(Oauth2AccessToken token, ThirdLoginListener listener) {
        // A package-private hook: WeChatTokenLoginTask overrides it to change where the user info
        // comes from.
        new SinaUserInfoFetcher().fetchUserInfo(token, listener);
    }
}
