package com.cyralin.eastfirst.business.channel.data.remote;

import com.cyralin.common.base.BaseSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.RxUtils;
import com.cyralin.common.utils.cache.CacheUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.data.model.SpecialAreaDefaultColumnRespondInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.LoginHelper;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.net.retrofit.api.ServiceFactory;
import com.cyralin.eastfirst.common.net.retrofit.api.SpecialAreaService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.List;

import retrofit2.Callback;

/**
 * Wraps the special-area endpoint; both calls send the same device, app and account fields,
 * differing only in the service method and delivery.
 */
public class SpecialAreaApi {
    public void getSpecialAreaChannels(String areaType, BaseSubscriber<List<TitleInfo>> subscriber) {
        String url = ApiUrls.specialAreaUrl;
        String deviceId = DeviceUtils.getDeviceId(BaseApplication.getInstance());
        // When "app_qid" has never been cached, null is sent as qid.
        String qid = CacheUtils.getString(AppUtils.getContext(), "app_qid", (String) null);
        String appTypeId = AppConfig.appTypeId;
        String appVersion = DeviceUtils.getAppVersion(AppUtils.getContext());
        String osVersion = "Android " + DeviceUtils.getOsVersion();
        String versionCode = DeviceUtils.getAppVersionCode(AppUtils.getContext());
        String softName = AppConfig.softName;
        LoginHelper loginHelper = LoginHelper.getInstance(AppUtils.getContext());
        LoginInfo loginInfo = loginHelper.getLoginInfo(AppUtils.getContext());
        // The account id is sent only while logged in; signed-out requests pass null. Arguments
        // are positional, so their order must match the service method's signature.
        ServiceFactory.create(SpecialAreaService.class).getSpecialAreaChannels(url, deviceId, qid, appTypeId, appVersion, osVersion, loginHelper.isLogin() ? loginInfo.getAccid() : null, versionCode, areaType, softName).b(RxUtils.defaultOperator()).c(e.g.a_2.b()).a(e.g.a_2.b()).b(subscriber);
    }

    /**
     * Same request fields as getSpecialAreaChannels, but Retrofit's enqueue delivers the result
     * asynchronously to the callback instead of a subscriber.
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
        LoginHelper loginHelper = LoginHelper.getInstance(AppUtils.getContext());
        LoginInfo loginInfo = loginHelper.getLoginInfo(AppUtils.getContext());
        ServiceFactory.create(SpecialAreaService.class).getSpecialAreaDefaultColumns(url, deviceId, qid, appTypeId, appVersion, osVersion, loginHelper.isLogin() ? loginInfo.getAccid() : null, versionCode, areaType, softName).enqueue(callback);
    }
}
