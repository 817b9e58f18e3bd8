/*
 * Checks whether a third-party account is already registered and then picks which login path to
 * run. verify posts the third-party login name, platform and device identifiers, and on the main
 * thread handleVerifyResult chooses the path. Stat 0 goes straight to NormalLoginHandler, and stat
 * 1 goes to NormalLoginHandler when no account id is stored or to TokenLoginHandler with that id
 * otherwise. Any other stat reaches the listener as error -1.
 */
package com.cyralin.eastfirst.business.thirdplatform.login;

import android.text.TextUtils;

import com.cyralin.eastfirst.business.login.manager.SubscriptionManager;
import com.cyralin.eastfirst.business.thirdplatform.listener.ConfirmLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.bean.VerifyThirdAccountInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 验证第三方账号合法性
 */

public class ThirdAccountVerifier {
    /**
     * Read by the subscriber when the reply arrives, not when verify was called; a second verify
     * on the same instance sends the first request's results to the newer listener.
     */
    private ThirdLoginListener callback;

    /**
     * 在登录前验证第三方登录的账号是否存在
     */
    public void verify(final LoginInfo loginInfo, final ThirdLoginListener listener, final ConfirmLoginListener confirmLoginListener) {
        this.callback = listener;
        Subscriber subscriber = new Subscriber<VerifyThirdAccountInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    // A transport error reports -1 with the platform of the LoginInfo being
                    // verified.
                    callback.onError(loginInfo.getPlatform(), -1);
                }
            }

            @Override
            public void onNext(VerifyThirdAccountInfo verifyThirdAccountInfo) {
                handleVerifyResult(verifyThirdAccountInfo);
            }

            /**
             * 0状态表示第三方账号不存在，直接登录
             * 1状态表示用户存在：未登录的情况下直接登录这个账号，已登录的情况下带key登录
             * 其他状态都是登录失败
             */
            public void handleVerifyResult(VerifyThirdAccountInfo verifyThirdAccountInfo) {
                if (verifyThirdAccountInfo.getStat() == 0) {
                    // The third-party login name becomes the account id for NormalLoginHandler,
                    // together with the profile fields already in loginInfo.
                    new NormalLoginHandler().login(loginInfo.getThirdLoginName(), loginInfo.getPlatform(), loginInfo.getNickname(), loginInfo.getFigureurl(), loginInfo.getSex(), callback);
                } else if (verifyThirdAccountInfo.getStat() == 1) {
                    String accid2 = AccountManager.getInstance(AppUtils.getContext()).getAccid();
                    // TextUtils.isEmpty treats both a null and an empty stored accid as signed
                    // out.
                    if (TextUtils.isEmpty(accid2)) {
                        //没有登录的情况
                        new NormalLoginHandler().login(loginInfo.getThirdLoginName(), loginInfo.getPlatform(), loginInfo.getNickname(), loginInfo.getFigureurl(), loginInfo.getSex(), callback);
                    } else {
                        //带key登录
                        new TokenLoginHandler().login(accid2, loginInfo, callback, confirmLoginListener);
                    }
                } else {
                    if (callback != null) {
                        // Any stat other than 0 or 1 is reduced to -1, so the listener never sees
                        // the server's value from this step.
                        callback.onError(loginInfo.getPlatform(), -1);
                    }
                }
            }
        };

        ApiClient.create(ApiService.class)
                .verifyThirdAccount(UrlConstants.VERIFY_THIRD_ACCOUNT_URL,
                        loginInfo.getThirdLoginName(),
                        loginInfo.getPlatform() + "",
                        FavoritesHolder.getInstance().getCachedKey(),
                        DeviceInfo.getImei(),
                        DeviceInfo.getMacAddress(),
                        DeviceInfo.getOsVersion(),
                        DeviceInfo.getDeviceModel(),
                        AppConfig.appId,
                        AppConfig.appKey,
                        DeviceInfo.getNetworkType(),
                        DeviceInfo.getBrand(),
                        DeviceInfo.getDeviceId(),
                        DeviceInfo.getAppChannel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        // The subscriber is handed to SubscriptionManager after the request has been started.
        SubscriptionManager.getInstance().addSubscription(subscriber);
    }

}
