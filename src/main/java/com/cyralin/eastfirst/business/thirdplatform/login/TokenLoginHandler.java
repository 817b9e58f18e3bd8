/*
 * Logs in with a stored account id, then either saves the returned accounts or hands the choice to
 * a ConfirmLoginListener. login posts the accid plus device and app identifiers; on the main
 * thread stat 0 goes to saveAccounts, stat 1 to confirmListener.onConfirm, and any other stat to
 * the listener, and both non-zero cases end in a logout. saveAccounts flags the record whose
 * usertype equals the newly authorized platform as bound. Without a confirm listener it stores
 * everything and restarts the background loads. With one, it logs in through NormalLoginHandler
 * when the reply already holds that platform and otherwise asks the confirm listener.
 */
package com.cyralin.eastfirst.business.thirdplatform.login;

import android.content.Context;

import com.cyralin.eastfirst.business.live.network.LiveAuthorityLoader;
import com.cyralin.eastfirst.business.live.network.LiveCenterCallback;
import com.cyralin.eastfirst.business.login.bean.NormalLoginInfo;
import com.cyralin.eastfirst.business.login.bean.NormalLoginInfo.Data;
import com.cyralin.eastfirst.business.login.manager.SubscriptionManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusFetcher;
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
import com.cyralin.eastfirst.business.thirdplatform.listener.ConfirmLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带key登录
 */

public class TokenLoginHandler {
    /**
     * Application context from AppUtils, used by the AccountManager calls in saveAccounts.
     */
    private Context context;

    public TokenLoginHandler() {
        context = AppUtils.getContext();
    }

    /**
     * @param loginInfo 刚刚授权的登录信息
     */
    public void login(final String accid, final LoginInfo loginInfo, final ThirdLoginListener listener, final ConfirmLoginListener confirmListener) {
        Subscriber<NormalLoginInfo> subscriber = new Subscriber<NormalLoginInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    // Transport or parsing errors report -1 with the newly authorized platform.
                    listener.onError(loginInfo.getPlatform(), -1);
                }
            }

            @Override
            public void onNext(NormalLoginInfo normalLoginInfo) {
                handleLoginResult(normalLoginInfo);
            }

            public void handleLoginResult(NormalLoginInfo normalLoginInfo) {
                if (normalLoginInfo.getStat() == 0) {
                    // On stat 0 the listener is not called here; it only hears back through the
                    // later NormalLoginHandler or confirm path, and not at all when
                    // confirmListener is null.
                    saveAccounts(normalLoginInfo, loginInfo, confirmListener, listener);
                } else if (normalLoginInfo.getStat() == 1) {
                    //交由确认回调重新判断登陆
                    if (confirmListener != null) {
                        // onConfirm is called before the logout below, so it runs while the stored
                        // account is still in place.
                        confirmListener.onConfirm(loginInfo, listener);
                    }
                    AccountManager.getInstance(AppUtils.getContext()).logout(AppUtils.getContext(), 12);
                } else {
                    //登陆失败后
                    if (listener != null) {
                        listener.onError(loginInfo.getPlatform(), normalLoginInfo.getStat());
                    }
                    // Both non-zero branches end with the same logout call that follows a rejected
                    // login in NormalLoginHandler.
                    AccountManager.getInstance(AppUtils.getContext()).logout(AppUtils.getContext(), 12);
                }
            }
        };

        ApiClient.create(ApiService.class)
                .loginWithKey(UrlConstants.KEY_LOGIN_URL,
                        accid,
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
        SubscriptionManager.getInstance().addSubscription(subscriber);
    }

    private void saveAccounts(NormalLoginInfo normalLoginInfo, LoginInfo thirdLoginInfo, ConfirmLoginListener confirmListener, ThirdLoginListener listener) {
        // With null or empty data the method returns without any callback, so neither listener
        // learns the outcome.
        if (normalLoginInfo.getData() == null || normalLoginInfo.getData().size() == 0) {
            return;
        }
        List<Data> infoList = normalLoginInfo.getData();
        Map<Integer, LoginInfo> infoMap = new HashMap<Integer, LoginInfo>();
        // accid ends as the last record's accid.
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
            info.setQuickkLogin(false);
            info.setRemPwd(false);
            // Only the record matching the newly authorized platform is flagged as bound; with
            // platform 4 and records of usertypes 1 and 4, only the type-4 entry is bound.
            if (thirdLoginInfo.getPlatform() == data.getUsertype()) {
                info.setBinding(true);
            }
            infoMap.put(data.getUsertype(), info);
        }
        // Without a confirm listener the key login becomes the active session, saved with the
        // third-party platform as its AccountInfo platform and source 0.
        if (confirmListener == null) {
            AccountInfo accountInfo = new AccountInfo(infoMap, true, thirdLoginInfo.getPlatform());
            accountInfo.setAccid(accid);
            accountInfo.setNeedAutoLogin(true);
            accountInfo.setOnLine(true);
            AccountManager.getInstance(context).saveAccountInfo(context, accountInfo, 0);
            // These reloads follow the save, so the LoginInfo passed to BonusFetcher is read after
            // the new account is stored.
            AccountManager.getInstance(context).startPolling();
            new BonusFetcher().fetchBonusWithFlag(context, AccountManager.getInstance(context).getCurrentLoginInfo(context), true);
            new LiveCenterCallback().load();
            new LiveAuthorityLoader().loadAuthority();
            CommentZanSync.getInstance().restart();
        } else {
            //确认用户是需要将第三方账号登录好还是继续保持当前账号
            if (infoMap.containsKey(thirdLoginInfo.getPlatform())) {
                // The server's account already holds the third-party platform, so the user is
                // logged in with that third-party account directly.
                loginWithThirdAccount(thirdLoginInfo, listener);
            } else {
                // Otherwise the confirm listener decides, receiving the same ThirdLoginListener to
                // report through.
                confirmListener.onConfirm(thirdLoginInfo, listener);
            }
        }
    }

    private void loginWithThirdAccount(LoginInfo loginInfo, ThirdLoginListener listener) {
        // Same call as the stat-0 path in ThirdAccountVerifier, using the third-party login name
        // as the account id.
        new NormalLoginHandler().login(loginInfo.getThirdLoginName(), loginInfo.getPlatform(), loginInfo.getNickname(), loginInfo.getFigureurl(), loginInfo.getSex(), listener);
    }
}
