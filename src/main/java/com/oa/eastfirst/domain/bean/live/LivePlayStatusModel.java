package com.oa.eastfirst.domain.bean.live;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.common.data.network.BaseResponse;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LivePlayStatusModel {

    /**
     * Sends one live play status report asynchronously. Nothing is returned and the server's
     * answer is dropped.
     */
    public void statistics(String avc, int timelong, int f, int speed) {
        String url = ApiUrls.liveCountStateUrl;
        // 请求接口
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        // "0" stands for a user who is not logged in. The same value is sent in two parameters.
        String puid = "0";
        if (accountManager.isOnLine()) {
            puid = accountManager.getAccid();
        }
        String sourceFrom = FavoritesHolder.getInstance().getCachedKey();
        String imei = DeviceUtils.getImei(App.getInstance().getContext());
        String sc = BaseApplication.sc;
        String bz = AppConfig.bz;
        String codebz = AppConfig.codeBz;
        String qn = BaseApplication.qn;
        String versionid = AppConfig.versionId;
        String packm = DeviceUtils.getAppPackageName(AppUtils.getContext());
        String os = "Android" + DeviceUtils.getOsVersion();
        String appid = AppConfig.appId;
        String cl = DeviceUtils.getClientLabel(AppUtils.getContext());

        Call<BaseResponse> call = apiService.reportLivePlayStatus(url, avc, String.valueOf(puid),
                String.valueOf(timelong), String.valueOf(f), String.valueOf(speed),
                sourceFrom, puid, imei, sc, bz, codebz, qn, versionid, packm, os,
                appid, cl);
        call.enqueue(new StatisticCallback());
    }


    /**
     * Both callbacks are empty, so failures are neither retried nor reported.
     */
    class StatisticCallback implements Callback<BaseResponse> {

        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
        }

    }

}
