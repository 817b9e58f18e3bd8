/*
 * Token login. quickLogin sends a stored auto-login token with the account type and device
 * details. On a code of 0, saveQuickLoginInfo rebuilds the account from the returned user info,
 * saves it and starts the same follow-up work as password login. Codes 1 and -4 log the account
 * out, other codes and any error are ignored, and no view is told the outcome.
 */
package com.cyralin.eastfirst.business.login.remote;

import android.content.Context;

import com.cyralin.eastfirst.business.live.network.LiveAuthorityLoader;
import com.cyralin.eastfirst.business.live.network.LiveCenterCallback;
import com.cyralin.eastfirst.business.login.bean.QuickLoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusFetcher;
import com.cyralin.eastfirst.common.domain.interactor.messaging.CommentZanSync;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickLoginPresenter {
    private Context context;

    public QuickLoginPresenter() {
        context = AppUtils.getContext();
    }

    /**
     * This subscriber is not registered with SubscriptionManager, so clearSubscriptions does not
     * cancel this request.
     */
    public void quickLogin(final String otherType, String autoLoginToken) {
        ApiClient.create(ApiService.class).quickLoginWithToken(
                ApiUrls.mobileLoginNoSignUrl,
                otherType, autoLoginToken,
                DeviceInfo.getQidInfo(), DeviceInfo.getAppTypeId(),
                DeviceInfo.getQidInfo(),
                AppConfig.SOFT_TYPE, AppConfig.SOFT_NAME,
                DeviceInfo.getVersionName(),
                DeviceInfo.getOsVersion(),
                DeviceInfo.getDeviceId(), DeviceInfo.getVersionName())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuickLoginInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(QuickLoginInfo quickLoginInfo) {
                        handleLoginResult(quickLoginInfo);
                    }

                    public void handleLoginResult(QuickLoginInfo quickLoginInfo) {
                        // Only 0, 1 and -4 lead to any action; a code of 2, for example, leaves
                        // the stored account untouched.
                        if (quickLoginInfo.getCode() == 0) {
                            saveQuickLoginInfo(quickLoginInfo);
                        } else if (quickLoginInfo.getCode() == 1 || quickLoginInfo.getCode() == -4) {
                            // Passes 12, the same value the password login's failure path passes.
                            AccountManager.getInstance(AppUtils.getContext()).logout(AppUtils.getContext(), 12);
                        }

                    }
                });
    }


    private void saveQuickLoginInfo(QuickLoginInfo quickLoginInfo) {
        // The guard checks only the first data entry. A missing or empty data list, or a first
        // entry without user info, saves nothing, and later data entries are never read.
        if (quickLoginInfo.getData() == null || quickLoginInfo.getData().size() == 0 || quickLoginInfo.getData().get(0).getUserinfo() == null || quickLoginInfo.getData().get(0).getUserinfo().size() == 0)
            return;
        List<QuickLoginInfo.Data.Userinfo> datas = quickLoginInfo.getData().get(0).getUserinfo();
        Map<Integer, LoginInfo> loginInfoMap = new HashMap<>();

        //获取accid
        String accid = "";
        // As in password login, entries are keyed by othertype, so a repeated type keeps the last
        // one, and accid ends as the last entry's value.
        for (QuickLoginInfo.Data.Userinfo data : datas) {
            accid = data.getAccid();
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccid(data.getAccid());
            loginInfo.setAccount(data.getOtheraccount());
            loginInfo.setNickname(data.getNickname());
            loginInfo.setSex(data.getSex());
            loginInfo.setFigureurl(data.getFigureurl());
            loginInfo.setEmail(data.getEmail());
            loginInfo.setPlatform(data.getOthertype());
            loginInfo.setRegDate(data.getBinddate());
            // Each entry is marked as a quick login without a remembered password, and every entry
            // gets the first data entry's auto_login_token.
            loginInfo.setRemPwd(false);
            loginInfo.setQuickkLogin(true);
            loginInfo.setQuickToken(quickLoginInfo.getData().get(0).getAuto_login_token());
            loginInfoMap.put(data.getOthertype(), loginInfo);

        }

        AccountInfo accountInfo = new AccountInfo(loginInfoMap, true, 1);
        accountInfo.setAccid(accid);
        accountInfo.setNeedAutoLogin(true);
        accountInfo.setOnLine(true);
        // Saving and the follow-up calls run in the same order as in
        // NormalLoginPresenter.saveLoginInfo, so the account is saved before polling and the bonus
        // fetch start.
        AccountManager.getInstance(context).saveAccountInfo(context, accountInfo, 0);

        AccountManager.getInstance(context).startPolling();
        new BonusFetcher()
                .fetchBonusWithFlag(context, AccountManager.getInstance(context).getCurrentLoginInfo(context), true);

        new LiveCenterCallback().load();
        new LiveAuthorityLoader().loadAuthority();

        CommentZanSync.getInstance().restart();
    }


}
