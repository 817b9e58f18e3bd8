/*
 * Performs the network side of SMS-code login with RxJava. Each method builds an ApiService, runs
 * the request on the io scheduler and handles the reply on the Android main thread, so every call
 * into SmsCodePresenter happens on the UI thread. Replies carry an integer code: 0 is success, and
 * several failure codes come with a fresh captcha image as Base64 in the first data entry, which
 * is decoded and shown. After a successful login, saveAccounts turns the returned user records
 * into an AccountInfo and starts the account-dependent loaders.
 */
package com.cyralin.eastfirst.business.login.remote;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyralin.common.image.BitmapUtil;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.live.network.LiveAuthorityLoader;
import com.cyralin.eastfirst.business.live.network.LiveCenterCallback;
import com.cyralin.eastfirst.business.login.bean.QuickLoginInfo;
import com.cyralin.eastfirst.business.login.bean.QuickLoginSmsInfo;
import com.cyralin.eastfirst.business.login.manager.SubscriptionManager;
import com.cyralin.eastfirst.business.login.presenter.SmsCodePresenter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusFetcher;
import com.cyralin.eastfirst.common.domain.interactor.messaging.CommentZanSync;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickLoginApi {
    /**
     * Application context from AppUtils, used for preferences and AccountManager calls after
     * login.
     */
    private Context context;
    private SmsCodePresenter view;

    public QuickLoginApi(SmsCodePresenter view){
        this.view = view;
        context = AppUtils.getContext();
    }
    /**
     * hasCaptcha chooses the request variant that also sends the image code; the endpoint is
     * mobileLoginSmsUrl either way.
     */
    public void requestSmsCode(String mobile, String imageCode, boolean hasCaptcha){
        String url = ApiUrls.mobileLoginSmsUrl;
        ApiService api = ApiClient.create(ApiService.class);
        (hasCaptcha ? api.requestSmsCode(url,mobile,imageCode) : api.requestLoginSms(url,mobile)).subscribeOn(rx.schedulers.Schedulers.io()).
                observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showToast("验证码获取失败");
            }

            @Override
            public void onNext(Object info) {
                handleSmsInfo((QuickLoginSmsInfo) info);
            }

            // Code 0 means the SMS went out. Codes 1, 2, 4 and 5 hide loading, show a toast only
            // for 2 and 5, and show a new captcha when data has an entry; for example, code 2 with
            // one data item gives the error toast plus a new image. Any other code is ignored,
            // leaving loading and the message as they were.
            private void handleSmsInfo(QuickLoginSmsInfo info){
                if(info.getCode()==0){
                    view.onSmsCodeSent();
                    view.showToast("验证码已发送");
                }else if(1 == info.getCode() || 2 == info.getCode() || 4 == info.getCode() || 5 == info.getCode()) {
                    view.hideLoading();
                    if(2 == info.getCode()){
                        view.showToast("图形验证码错误");
                    } else if(5 == info.getCode()){
                        view.showToast("图形验证码失效");
                    }

                    if(info.getData()!=null &&info.getData().size()>0){
                        Bitmap bitmap = BitmapUtil.decodeBase64(info.getData().get(0).getImg_code());
                        view.showCaptcha(bitmap);
                    }
                }
            }
        });


    }

    /**
     * Fetches the captcha image through requestRegisterSms at mobileLoginImgUrl. Every path ends
     * in onImageCodeLoaded or onImageCodeFailed, and both of them hide the loading the presenter
     * showed beforehand.
     */
    public void requestImageCode(String mobile){
        String url = ApiUrls.mobileLoginImgUrl;
        ApiService api = ApiClient.create(ApiService.class);
        api.requestRegisterSms(url,mobile).subscribeOn(rx.schedulers.Schedulers.io()).
                observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.showToast("验证码获取失败");
                view.onImageCodeFailed();
            }

            @Override
            public void onNext(Object info) {
                handleSmsInfo((QuickLoginSmsInfo) info);
            }

            private void handleSmsInfo(QuickLoginSmsInfo info){
                if(info.getCode()==0){
                    // With code 0 but no data entry, the image is still reported as loaded; only
                    // no captcha is shown.
                    if(info.getData()!=null &&info.getData().size()>0){
                        Bitmap bitmap = BitmapUtil.decodeBase64(info.getData().get(0).getImg_code());
                        view.showCaptcha(bitmap);
                    }
                    view.onImageCodeLoaded();
                }else{
                    view.onImageCodeFailed();
                }
            }
        });
    }

    /**
     * The Subscriber is held in a final local so the same instance can be subscribed and then
     * handed to SubscriptionManager.
     */
    public void login(String mobile, String imageCode, String sms_code,boolean hasCaptcha){
        String url = ApiUrls.mobileLoginNoSignUrl;
        ApiService api = ApiClient.create(ApiService.class);
        final Subscriber s = new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.onLoginError();
                view.showToast("登录失败，请稍后重试");
            }

            @Override
            public void onNext(Object info) {
                handleLoginInfo((QuickLoginInfo) info);
            }
            // Code 0 updates the view first, then saves accounts and stores user_login_type 1 in
            // preferences. Codes 1, 2, 4 and 5 end loading, show a toast for 2, 4 and 5, and show
            // a new captcha when data has an entry. Code 3 gives the same message as code 4 but no
            // new captcha, and any other code gives the generic failure toast.
            private void handleLoginInfo(QuickLoginInfo info){
                if(info.getCode()==0){
                    view.onLoginSuccess();
                    view.showToast("登录成功");
                    saveAccounts(info);
                    PreferenceUtils.put(context, "user_login_type", 1);
                }else if(1 == info.getCode() || 2 == info.getCode() || 4 == info.getCode() || 5 == info.getCode()) {
                    view.onLoginError();
                    if(2 == info.getCode()){
                        view.showToast("图形验证码错误");
                    }else if(4 == info.getCode()){
                        view.showToast("短信验证码错误");
                    }else if(5 == info.getCode()){
                        view.showToast("图形验证码失效");
                    }

                    if(info.getData()!=null &&info.getData().size()>0){
                        if(info.getData()!=null &&info.getData().size()>0){
                            Bitmap bitmap = BitmapUtil.decodeBase64(info.getData().get(0).getImg_code());
                            view.showCaptcha(bitmap);
                        }
                    }
                }else if(3 == info.getCode()){
                    view.onLoginError();
                    view.showToast("短信验证码错误");
                } else{
                    view.onLoginError();
                    view.showToast("登录失败，请稍后重试");
                }
            }
        };
        (hasCaptcha ? api.quickLoginWithImageCode(url,mobile,sms_code,imageCode, DeviceInfo.getImei(),DeviceInfo.getAndroidId(),
                    DeviceInfo.getDeviceModel(), AppConfig.appId, AppConfig.appSecret, DeviceInfo.getOsVersion(), DeviceInfo.getVersionName(),
                    DeviceInfo.getAppChannel(), DeviceInfo.getPlatformType())
                : api.quickLoginWithSms(url,mobile,sms_code, DeviceInfo.getImei(),DeviceInfo.getAndroidId(),
                    DeviceInfo.getDeviceModel(), AppConfig.appId, AppConfig.appSecret, DeviceInfo.getOsVersion(), DeviceInfo.getVersionName(),
                    DeviceInfo.getAppChannel(), DeviceInfo.getPlatformType())).subscribeOn(rx.schedulers.Schedulers.io()).
                observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
        SubscriptionManager.getInstance().addSubscription(s);
    }

    /**
     * Does nothing unless the first data entry has at least one userinfo record, even though the
     * view has already been told of success. Each record becomes a LoginInfo keyed by its
     * othertype, so records sharing a type overwrite one another: types 1, 3, 1 leave two map
     * entries, with the later type-1 record winning. Every LoginInfo gets the first data entry's
     * auto-login token and is marked as a quick login without a remembered password.
     */
    private void saveAccounts(QuickLoginInfo info) {
        if(info.getData()!=null && info.getData().size()!=0 && info.getData().get(0).getUserinfo()!=null && info.getData().get(0).getUserinfo().size()!=0) {
            List<QuickLoginInfo.Data.Userinfo> userInfoList = info.getData().get(0).getUserinfo();
            Map<Integer,LoginInfo> userInfoMap = new HashMap<>();
            String mAccid = "";
            for (QuickLoginInfo.Data.Userinfo userInfo : userInfoList){
                // Overwritten on each pass, so the account id saved is the last record's.
                mAccid = userInfo.getAccid();
                LoginInfo tmpLogin = new LoginInfo();
                tmpLogin.setAccid(userInfo.getAccid());
                tmpLogin.setAccount(userInfo.getOtheraccount());
                tmpLogin.setNickname(userInfo.getNickname());
                tmpLogin.setSex(userInfo.getSex());
                tmpLogin.setFigureurl(userInfo.getFigureurl());
                tmpLogin.setEmail(userInfo.getEmail());
                tmpLogin.setPlatform(userInfo.getOthertype());
                tmpLogin.setRegDate(userInfo.getBinddate());
                tmpLogin.setRemPwd(false);
                tmpLogin.setQuickkLogin(true);
                tmpLogin.setQuickToken(info.getData().get(0).getAuto_login_token());
                userInfoMap.put(userInfo.getOthertype(), tmpLogin);
            }
            AccountInfo accountInfo = new AccountInfo(userInfoMap, true, 1);
            accountInfo.setAccid(mAccid);
            accountInfo.setNeedAutoLogin(true);
            accountInfo.setOnLine(true);
            // The save comes first, then polling, then the bonus fetch, which reads the current
            // login info back from AccountManager after the save; the live loaders and the
            // CommentZanSync restart follow.
            AccountManager.getInstance(context).saveAccountInfo(context, accountInfo, 0);
            AccountManager.getInstance(context).startPolling();
            new BonusFetcher().fetchBonusWithFlag(context, AccountManager.getInstance(context).getCurrentLoginInfo(context), true);
            new LiveCenterCallback().load();
            new LiveAuthorityLoader().loadAuthority();
            CommentZanSync.getInstance().restart();
        }
    }
}
