/*
 * Logs in or binds a third-party account using a token and writes the resulting accounts into
 * AccountManager. login posts the token, the third-party profile from LoginInfo, and device and
 * app identifiers, and when stat is 0, saveAccounts runs on the main thread before the listener's
 * onSuccess. saveAccounts builds one LoginInfo per returned record, marks each as bound, and
 * copies password settings when both the request and the current login are platform 1. When source
 * is 8 it merges the currently logged-in account back in and keeps that account's platform as
 * current. source is also passed on to saveAccountInfo.
 */
package com.cyralin.eastfirst.business.thirdplatform.login;

import android.content.Context;

import com.cyralin.eastfirst.business.login.bean.NormalLoginInfo;
import com.cyralin.eastfirst.business.login.bean.NormalLoginInfo.Data;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccidSubmitter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第三方登录处理类
 */

public class ThirdPartyLoginHandler {

    /**
     * Application context from AppUtils, used for every AccountManager call in saveAccounts.
     */
    private Context context;

    public ThirdPartyLoginHandler() {
        context = AppUtils.getContext();
    }

    /**
     * source selects the bind path in saveAccounts when it is 8 and is forwarded to
     * saveAccountInfo; platform is sent as a decimal string and reported on every error.
     */
    public void login(final int source, final int platform, String token, final LoginInfo info, final ThirdLoginListener listener) {
        ApiClient.create(ApiService.class)
                .loginNormal(
                        UrlConstants.otherLoginUrl, token,
                        info.getThirdLoginName(),
                        platform + "",
                        info.getNickname(),
                        info.getFigureurl(),
                        info.getSex() + "",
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
                .subscribe(
                        new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                if (listener != null) {
                                    // Transport or parsing errors report -1 rather than a server
                                    // stat.
                                    listener.onError(platform, -1);
                                }
                            }

                            @Override
                            public void onNext(Object object) {
                                NormalLoginInfo normalLoginInfo = (NormalLoginInfo) object;
                                handleLoginResult(normalLoginInfo);
                            }

                            public void handleLoginResult(NormalLoginInfo normalLoginInfo) {
                                // Accounts are saved first, then onSuccess receives the caller's
                                // own info object, so by the time the listener runs
                                // saveAccountInfo has already been called.
                                if (normalLoginInfo.getStat() == 0) {
                                    saveAccounts(normalLoginInfo, source, platform);
                                    if (listener != null) {
                                        listener.onSuccess(info);
                                    }
                                } else {
                                    if (listener != null) {
                                        // A non-zero stat is passed through as the error code; no
                                        // logout or statistics post happens on this path.
                                        listener.onError(platform, normalLoginInfo.getStat());
                                    }
                                }
                            }
                        }
                );
    }


    private void saveAccounts(NormalLoginInfo normalLoginInfo, final int source, final int platform) {
        // With null or empty data nothing is saved, yet the caller still goes on to report
        // onSuccess.
        if (normalLoginInfo.getData() == null || normalLoginInfo.getData().size() == 0) {
            return;
        }
        List<Data> infoList = normalLoginInfo.getData();
        Map<Integer, LoginInfo> infoMap = new HashMap<Integer, LoginInfo>();
        // accid ends as the last record's accid and is used both for the bind submission and for
        // the saved AccountInfo.
        String accid = "";
        //将请求的数据保存到缓存中
        for (Data data : infoList) {
            accid = data.getAccid();
            LoginInfo info = new LoginInfo();
            info.setAccid(data.getAccid());
            info.setAccount(data.getLoginname());
            info.setNickname(data.getNickname());
            info.setSex(data.getSex());
            info.setFigureurl(data.getFigureurl());
            info.setEmail(data.getEmail());
            info.setPlatform(data.getUsertype());
            info.setRegDate(data.getBinddate());
            info.setBonus(data.getBonus());
            info.setQuickkLogin(false);
            info.setBinding(true);
            //如果以前是用手机账号登录的，则继承密码
            if (platform == 1) {
                LoginInfo loginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
                if (loginInfo.getPlatform() == 1) {
                    String password = loginInfo.getPassword();
                    boolean isRemPwd = loginInfo.isRemPwd();
                    info.setPassword(password);
                    info.setRemPwd(isRemPwd);
                }
            }
            // Keyed by usertype, so a later record with the same usertype replaces an earlier one.
            infoMap.put(data.getUsertype(), info);
        }
        // curPlatform is read before anything is saved, so it names the platform that was active
        // before this call.
        int curPlatform = AccountManager.getInstance(context).getCurPlatform();
        //构建实体，准备写入缓存
        final AccountInfo accountInfo = new AccountInfo(infoMap, true, platform);
        //如果是绑定账号
        if (source == 8) {
            //获取原来账号信息
            LoginInfo loginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
            // When the platform being bound equals the one currently in use, the existing login is
            // also flagged as bound before it is merged.
            if (curPlatform == platform) {
                loginInfo.setBinding(true);
            }
            //将原来的账号信息加入
            accountInfo.putLoginInfo(loginInfo);
            //设置一下当前的账号
            accountInfo.setCurPlatform(curPlatform);
            //绑定后提交一次accid
            AccidSubmitter accidSubmitter = new AccidSubmitter();
            accidSubmitter.sendAccid(context, accid);
        }
        // accid and the online flags are set on both the bind and the plain path.
        accountInfo.setAccid(accid);
        accountInfo.setNeedAutoLogin(true);
        accountInfo.setOnLine(true);
        // Only the save happens here; no polling, bonus or live reloads follow it in this class.
        AccountManager.getInstance(context).saveAccountInfo(context, accountInfo, source);
    }
}
