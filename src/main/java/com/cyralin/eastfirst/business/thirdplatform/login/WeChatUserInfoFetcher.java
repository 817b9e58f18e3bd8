/*
 * Turns an OAuth token obtained for WeChat into a LoginInfo with platform 4 by fetching the user's
 * profile. fetchUserInfo stores the token and listener in fields, requests nickname, avatar and
 * sex from the WeChat user-info endpoint on an io thread, and builds the LoginInfo on the main
 * thread. Errors go to the listener as platform 4 with code -2.
 */
package com.cyralin.eastfirst.business.thirdplatform.login;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.bean.WeChatInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 获取微信用户信息
 */

public class WeChatUserInfoFetcher {

    /**
     * Both fields are read when the reply arrives, so calling fetchUserInfo again on the same
     * instance before a reply makes the earlier request report with the newer token and listener.
     */
    private ThirdLoginListener callback;
    private Oauth2AccessToken token;

    public void fetchUserInfo(Oauth2AccessToken token, ThirdLoginListener listener) {
        this.token = token;
        this.callback = listener;
        ApiClient.create(ApiService.class)
                .getWeChatInfo("https://api.weixin.qq.com/sns/userinfo", this.token.getToken(), this.token.getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                if (callback != null) {
                                    // Network or parsing failures report platform 4 with code -2.
                                    callback.onError(4, -2);
                                }
                            }

                            @Override
                            public void onNext(Object object) {
                                WeChatInfo weChatInfo = (WeChatInfo) object;
                                handleUserInfo(weChatInfo);
                            }

                            public void handleUserInfo(WeChatInfo userInfo) {
                                String nickname = userInfo.getNickname();
                                String figureUrl = userInfo.getHeadimgurl();
                                // Sex is taken as the integer the reply provides, with no string
                                // mapping like the Weibo fetcher's.
                                int sex = userInfo.getSex();
                                // The LoginInfo holds the stored token object itself; the text
                                // slots other than nickname and avatar are empty strings.
                                LoginInfo loginInfo = new LoginInfo(4, WeChatUserInfoFetcher.this.token, sex, nickname, "", figureUrl, "");
                                if (callback != null) {
                                    callback.onSuccess(loginInfo);
                                }
                            }
                        }
                );
    }
}
