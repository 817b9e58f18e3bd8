/*
 * Requests special-area data from the server in two forms: a channel title list delivered through
 * an RxJava subscriber, and default column info delivered through a Retrofit callback. Both
 * methods gather the same device, app and account parameters, read fresh on every call. They
 * differ only in the service method they call and in how the result reaches the caller.
 */
package com.cyralin.eastfirst.business.channel.data.remote;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.RxUtils;
import com.cyralin.common.utils.cache.CacheUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.data.model.SpecialAreaDefaultColumnRespondInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.List;

import retrofit2.Callback;

public class SpecialAreaApi {
    /**
     * The device id, cached qid, app version and login state are read when the method runs, so
     * each request reflects the state at that moment. The qid comes from the cache key "app_qid",
     * with null as the fallback when nothing is stored.
     */
    public void getSpecialAreaChannels(String areaType, BaseRxSubscriber<List<TitleInfo>> subscriber) {
        String url = ApiUrls.specialAreaUrl;
        String deviceId = DeviceUtils.getDeviceId(BaseApplication.getInstance());
        String qid = CacheUtils.getString(AppUtils.getContext(), "app_qid", (String) null);
        String appTypeId = AppConfig.appTypeId;
        String appVersion = DeviceUtils.getAppVersion(AppUtils.getContext());
        String osVersion = "Android " + DeviceUtils.getOsVersion();
        String versionCode = DeviceUtils.getAppVersionCode(AppUtils.getContext());
        String softName = AppConfig.softName;
        AccountManager loginHelper = AccountManager.getInstance(AppUtils.getContext());
        LoginInfo loginInfo = loginHelper.getCurrentLoginInfo(AppUtils.getContext());
        // The account id is sent only while the account manager reports online; otherwise null is
        // passed and loginInfo is not read. RxUtils.defaultOperator() is applied before the io
        // schedulers, and the request and its unsubscription run on io, so the thread the
        // subscriber sees depends on that operator.
        ApiClient.create(ApiService.class).loadChannelTitles(url, deviceId, qid, appTypeId, appVersion, osVersion, loginHelper.isOnLine() ? loginInfo.getAccid() : null, versionCode, areaType, softName).compose(RxUtils.defaultOperator()).unsubscribeOn(rx.schedulers.Schedulers.io()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(subscriber);
    }

    /**
     * Takes the same parameters as getSpecialAreaChannels, but the Retrofit call is queued with
     * enqueue, so the callback receives the response or failure asynchronously and no Rx
     * schedulers are involved.
     */
    public void getSpecialAreaDefaultColumns(String areaType, Callback<SpecialAreaDefaultColumnRespondInfo> callback) {
        String url = ApiUrls.specialAreaUrl;
        String deviceId = DeviceUtils.getDeviceId(BaseApplication.getInstance());
        String qid = CacheUtils.getString(AppUtils.getContext(), "app_qid", (String) null);
        String appTypeId = AppConfig.appTypeId;
        String appVersion = DeviceUtils.getAppVersion(AppUtils.getContext());
        String osVersion = "Android " + DeviceUtils.getOsVersion();
        String versionCode = DeviceUtils.getAppVersionCode(AppUtils.getContext());
        String softName = AppConfig.softName;
        AccountManager loginHelper = AccountManager.getInstance(AppUtils.getContext());
        LoginInfo loginInfo = loginHelper.getCurrentLoginInfo(AppUtils.getContext());
        ApiClient.create(ApiService.class).loadSpecialAreaColumns(url, deviceId, qid, appTypeId, appVersion, osVersion, loginHelper.isOnLine() ? loginInfo.getAccid() : null, versionCode, areaType, softName).enqueue(callback);
    }
}
