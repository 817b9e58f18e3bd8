/*
 * Password login. login sends the account, the encrypted password and device details on an IO
 * thread, and a subscriber registered with SubscriptionManager handles the reply on the main
 * thread. A stat of 0 reports success and passes the reply to saveLoginInfo, which builds
 * per-platform LoginInfo entries, saves them as the current account and starts polling, the bonus
 * fetch, the live loads and the comment-like sync. Any other stat shows a message and reports the
 * failure.
 */
package com.cyralin.eastfirst.business.login.remote;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.live.network.LiveAuthorityLoader;
import com.cyralin.eastfirst.business.live.network.LiveCenterCallback;
import com.cyralin.eastfirst.business.login.bean.NormalLoginInfo;
import com.cyralin.eastfirst.business.login.manager.SubscriptionManager;
import com.cyralin.eastfirst.business.login.presenter.LoginPresenter;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusFetcher;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatisticsReporter;
import com.cyralin.eastfirst.common.domain.interactor.messaging.CommentZanSync;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;
import com.cyralin.eastnews.R;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号登录Presenter
 **/
public class NormalLoginPresenter {
    private Context context;
    /**
     * Left null by the no-argument constructor; onError only uses it when it is set.
     */
    private LoginPresenter loginView;

    public NormalLoginPresenter() {
        context = AppUtils.getContext();
    }

    public NormalLoginPresenter(LoginPresenter loginView) {
        this.loginView = loginView;
        context = AppUtils.getContext();
    }

    /**
     * 普通账号密码登录
     *
     * @param username 账号
     * @param password 密码
     * @param remPwd   是否记住密码
     */
    public void login(String username, String password, final boolean remPwd) {
        Subscriber<NormalLoginInfo> subscriber = new Subscriber<NormalLoginInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (loginView != null) {
                    loginView.hideLoading();
                    // The toast depends on connectivity at the moment of the error: if the network
                    // is available it shows a generic retry message, otherwise the shared
                    // no-network string.
                    if (NetworkUtils.isNetworkAvailable(AppUtils.getContext())) {
                        loginView.showToast("登录失败，请稍后重试");
                    } else {
                        loginView.showToast(AppUtils.getString(R.string.load_network_error_no_refresh));
                    }
                }
            }

            @Override
            public void onNext(NormalLoginInfo normalLoginInfo) {
                handleLoginResult(normalLoginInfo);
            }

            public void handleLoginResult(NormalLoginInfo normalLoginInfo) {
                // onLoginSuccess and the toast run before saveLoginInfo. The login type is
                // recorded even when saveLoginInfo returns early on empty data.
                if (normalLoginInfo.getStat() == 0) {
                    loginView.onLoginSuccess();
                    loginView.showToast("登录成功");
                    saveLoginInfo(normalLoginInfo, remPwd, password);
                    //记录登录方式
                    PreferenceUtils.putInt(context, "user_login_type",
                            2);
                    StatisticsReporter.postStatistics("LOGINE_IN", "success", "登录成功");
                } else {
                    loginView.hideLoading();
                    // Stat 3 or 4 shows the shared login_account_bind string; any other non-zero
                    // stat shows the server's own message.
                    if (normalLoginInfo.getStat() == 3 || normalLoginInfo.getStat() == 4)
                        loginView.showToast(AppUtils.getString(R.string.login_account_bind));
                    else
                        loginView.showToast(normalLoginInfo.getMsg());
                    // The failure statistic carries the numeric stat as its label, for example
                    // "3".
                    StatisticsReporter.postStatistics("LOGINE_IN", "fail", normalLoginInfo.getStat() + "");
                    //退出登录
                    AccountManager.getInstance(AppUtils.getContext()).logout(AppUtils.getContext(), 12);
                }
            }
        };

        // Only the password passes through DeviceUtils.encrypt; the other values are sent as read
        // from DeviceInfo, AppConfig and FavoritesHolder's cached key. They are positional, so
        // their order must match loginWithPassword.
        ApiClient.create(ApiService.class).loginWithPassword(
                UrlConstants.LOGIN_URL,
                username, DeviceUtils.encrypt(password), FavoritesHolder.getInstance().getCachedKey(),
                DeviceInfo.getImei(),
                DeviceInfo.getQidInfo(), DeviceInfo.getAppTypeId(),
                DeviceInfo.getQidInfo(),
                AppConfig.SOFT_TYPE, AppConfig.SOFT_NAME,
                DeviceInfo.getVersionName(),
                DeviceInfo.getOsVersion(),
                DeviceInfo.getDeviceId(), DeviceInfo.getVersionName()

        ).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);

        // Registering the subscriber lets SubscriptionManager.clearSubscriptions unsubscribe a
        // pending request, so its callbacks stop running.
        SubscriptionManager.getInstance().addSubscription(subscriber);

    }

    /**
     * 存储登录信息
     *
     * @param normalLoginInfo 登录返回的数据
     * @param remPwd          是否记住密码
     */
    private void saveLoginInfo(NormalLoginInfo normalLoginInfo, boolean remPwd, String password) {
        // A missing or empty data list saves nothing and starts none of the follow-up work, even
        // though login has already reported success.
        if (normalLoginInfo.getData() == null || normalLoginInfo.getData().size() == 0) {
            return;
        }
        List<NormalLoginInfo.Data> datas = normalLoginInfo.getData();
        Map<Integer, LoginInfo> loginInfoMap = new HashMap<>();

        //获取accid
        String accid = "";
        // Entries are keyed by usertype, so two entries with the same usertype keep only the later
        // one. accid ends as the last entry's value: entries A then B give B's accid.
        for (NormalLoginInfo.Data data : datas) {
            accid = data.getAccid();
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccid(data.getAccid());
            loginInfo.setAccount(data.getLoginname());
            loginInfo.setNickname(data.getNickname());
            loginInfo.setSex(data.getSex());
            loginInfo.setFigureurl(data.getFigureurl());
            loginInfo.setEmail(data.getEmail());
            loginInfo.setPlatform(data.getUsertype());
            loginInfo.setRegDate(data.getBinddate());
            loginInfo.setBonus(data.getBonus());
            loginInfo.setQuickkLogin(false);
            loginInfo.setRemPwd(remPwd);
            // This stores the password as passed to login, not the encrypted form sent in the
            // request.
            loginInfo.setPassword(password);
            loginInfoMap.put(data.getUsertype(), loginInfo);

        }

        AccountInfo accountInfo = new AccountInfo(loginInfoMap, true, 1);
        accountInfo.setAccid(accid);
        accountInfo.setNeedAutoLogin(true);
        accountInfo.setOnLine(true);
        // The account is saved before polling and BonusFetcher start, so getCurrentLoginInfo is
        // read after the new account has been handed to AccountManager.
        AccountManager.getInstance(context).saveAccountInfo(context, accountInfo, 0);

        AccountManager.getInstance(context).startPolling();
        new BonusFetcher()
                .fetchBonusWithFlag(context, AccountManager.getInstance(context).getCurrentLoginInfo(context), true);

        new LiveCenterCallback().load();
        new LiveAuthorityLoader().loadAuthority();

        CommentZanSync.getInstance().restart();

    }
}
