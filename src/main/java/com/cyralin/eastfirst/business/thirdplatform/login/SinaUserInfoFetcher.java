/*
 * Turns a Weibo OAuth token into a LoginInfo by fetching the user's profile. fetchUserInfo sends
 * the token string and uid to the Weibo user endpoint on an io thread, and on the main thread maps
 * screen name, avatar URL and gender into a LoginInfo built with platform 5 and the token itself.
 * Success and failure both go to the ThirdLoginListener, which may be null.
 */
package com.cyralin.eastfirst.business.thirdplatform.login;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.bean.SinaUserInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 获取新浪用户信息
 */

public class SinaUserInfoFetcher {

    /**
     * token must be non-null, since its token and uid are read before any request is made.
     */
    public void fetchUserInfo(final Oauth2AccessToken token, final ThirdLoginListener listener) {
        ApiClient.create(ApiService.class)
                .getSinaUserInfo("https://api.weibo.com/2/users/show.json", token.getToken(), token.getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                if (listener != null) {
                                    // Network or parsing failures report platform 5 with code -2,
                                    // the same pair the WeChat fetcher uses with platform 4.
                                    listener.onError(5, -2);
                                }
                            }

                            @Override
                            public void onNext(Object object) {
                                SinaUserInfo sinaUserInfo = (SinaUserInfo) object;
                                handleUserInfo(sinaUserInfo);
                            }

                            public void handleUserInfo(SinaUserInfo userInfo) {
                                String nickname = userInfo.getScreen_name();
                                String figureUrl = userInfo.getProfile_image_url();
                                int sex = 0;
                                String gender = userInfo.getGender();
                                // Gender "m" maps to 1 and "w" to 2; any other string leaves sex
                                // at 0.
                                if (gender.equals("m")) {
                                    sex = 1;
                                } else if (gender.equals("w")) {
                                    sex = 2;
                                }
                                // The same platform value 5 used for errors is stored here,
                                // together with the original token object and the profile's
                                // nickname and avatar URL.
                                LoginInfo loginInfo = new LoginInfo(5, token, sex, nickname, "", figureUrl, "");
                                if (listener != null) {
                                    listener.onSuccess(loginInfo);
                                }
                            }
                        }
                );
    }
}
