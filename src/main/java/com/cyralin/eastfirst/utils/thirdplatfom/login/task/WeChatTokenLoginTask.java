/*
 * Reuses the whole SinaTokenLoginTask flow and overrides only fetch. The stored token is turned
 * into a LoginInfo by WeChatUserInfoFetcher, and then the same account check and callback run.
 */
package com.cyralin.eastfirst.utils.thirdplatfom.login.task;

import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.login.WeChatUserInfoFetcher;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 用已保存的微信授权登录：同 SinaTokenLoginTask，只是从微信取用户资料
 */
public class WeChatTokenLoginTask extends SinaTokenLoginTask {

    @Override
    void fetch(Oauth2AccessToken token, ThirdLoginListener listener) {
        new WeChatUserInfoFetcher().fetchUserInfo(token, listener);
    }
}
