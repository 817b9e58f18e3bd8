/*
 * Logs a user in with a third-party account id through the user-type login endpoint and, on
 * success, rebuilds and stores the cached account state. login sends the account fields plus
 * device and app identifiers on an io thread and delivers the reply on the Android main thread to
 * an anonymous subscriber, which is also handed to SubscriptionManager. A stat of 0 reports
 * success to the listener, then saveAccounts turns each returned record into a LoginInfo keyed by
 * user type and saves one AccountInfo. It then restarts polling, bonus, live and comment sync. Any
 * other stat, or a transport error, goes to the listener with the platform and a code.
 */
package com.cyralin.eastfirst.business.thirdplatform.login;

import android.content.Context;

import com.cyralin.eastfirst.business.live.network.LiveAuthorityLoader;
import com.cyralin.eastfirst.business.live.network.LiveCenterCallback;
import com.cyralin.eastfirst.business.login.bean.NormalLoginInfo;
import com.cyralin.eastfirst.business.login.bean.NormalLoginInfo.Data;
import com.cyralin.eastfirst.business.login.manager.SubscriptionManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccidReporter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusFetcher;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatisticsReporter;
import com.cyralin.eastfirst.common.domain.interactor.messaging.CommentZanSync;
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

public class NormalLoginHandler {

    /**
     * Application context from AppUtils, captured once in the constructor and used for every
     * AccountManager and reporter call in saveAccounts.
     */
    private Context context;

    public NormalLoginHandler() {
        context = AppUtils.getContext();
    }

    /**
     * platform and sex travel as decimal strings, so sex 2 is sent as "2"; listener may be null,
     * and every callback checks it first.
     */
    public void login(final String accid, final int platform, final String nickname, final String figureurl, final int sex, final ThirdLoginListener listener) {
        Subscriber<NormalLoginInfo> subscriber = new Subscriber<NormalLoginInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // A transport or parsing error always reports -1 instead of a server stat.
                if (listener != null) {
                    listener.onError(platform, -1);
                }
            }

            @Override
            public void onNext(NormalLoginInfo normalLoginInfo) {
                handleLoginResult(normalLoginInfo);
            }

            public void handleLoginResult(NormalLoginInfo normalLoginInfo) {
                // On success the listener is told before saveAccounts runs, so anything it reads
                // synchronously from AccountManager inside onSuccess still reflects the state
                // before this login; onSuccess receives null, not a LoginInfo.
                if (normalLoginInfo.getStat() == 0) {
                    if (listener != null) {
                        listener.onSuccess(null);
                    }
                    saveAccounts(normalLoginInfo, platform);
                    StatisticsReporter.postStatistics("LOGINE_IN", "success", "登录成功");
                } else {

                    if (listener != null) {
                        listener.onError(platform, normalLoginInfo.getStat());
                    }
                    StatisticsReporter.postStatistics("LOGINE_IN", "fail", "" + normalLoginInfo.getStat());
                    // A rejected login also logs out whatever account AccountManager currently
                    // holds, after the stat has been reported and posted to statistics.
                    AccountManager.getInstance(AppUtils.getContext()).logout(AppUtils.getContext(), 12);

                }
            }
        };

        // The request runs on Schedulers.io and onNext/onError are delivered on the main thread,
        // so saveAccounts and the listener run on the UI thread.
        ApiClient.create(ApiService.class)
                .loginByUserType(UrlConstants.USER_TYPE_LOGIN_URL,
                        accid,
                        platform + "",
                        nickname,
                        figureurl,
                        sex + "",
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
        // The subscriber is handed to SubscriptionManager after subscribe has started, so the
        // request is already in flight at that point.
        SubscriptionManager.getInstance().addSubscription(subscriber);
    }

    private void saveAccounts(NormalLoginInfo normalLoginInfo, int platform) {
        // A null or empty data list stores nothing, although success has already been reported to
        // the listener and posted to statistics.
        if (normalLoginInfo.getData() == null || normalLoginInfo.getData().size() == 0) {
            return;
        }
        List<Data> infoList = normalLoginInfo.getData();
        Map<Integer, LoginInfo> infoMap = new HashMap<Integer, LoginInfo>();
        // accid and logincnt are overwritten per record, so after the loop they hold the last
        // element's values; with records for user types 1 and 4 in that order, the account takes
        // the accid and login count of the type-4 record.
        String accid = "";
        int logincnt = 0;//登录次数，为1时上报accid
        //将请求的数据保存到缓存中
        for (Data data : infoList) {
            accid = data.getAccid();
            logincnt = data.getLogincnt();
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
            info.setRemPwd(false);
            // Records are keyed by usertype, so two records with the same usertype collapse into
            // the later one.
            infoMap.put(data.getUsertype(), info);
        }
        // The platform from the login request, not any usertype from the reply, is handed to
        // AccountInfo.
        AccountInfo accountInfo = new AccountInfo(infoMap, true, platform);
        accountInfo.setAccid(accid);
        accountInfo.setNeedAutoLogin(true);
        accountInfo.setOnLine(true);
        // Because logincnt comes from the last record, the accid upload depends only on that
        // record reporting 1.
        if (logincnt == 1) {
            AccidReporter accidReporter = new AccidReporter();
            accidReporter.uploadAccid(context, accid);
        }
        // saveAccountInfo runs before the follow-up calls, so the LoginInfo that
        // getCurrentLoginInfo hands to BonusFetcher is read after the new account is stored.
        AccountManager.getInstance(context).saveAccountInfo(context, accountInfo, 0);
        AccountManager.getInstance(context).startPolling();
        new BonusFetcher().fetchBonusWithFlag(context, AccountManager.getInstance(context).getCurrentLoginInfo(context), true);
        new LiveCenterCallback().load();
        new LiveAuthorityLoader().loadAuthority();
        CommentZanSync.getInstance().restart();
    }
}
