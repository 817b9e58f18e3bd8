/*
 * Files a report by enqueuing one request to the report endpoint with the given account id, token,
 * and device and app identifiers. Nothing is passed back to the caller: both ReportCallback
 * methods have empty bodies, so success and failure look the same.
 */
package com.cyralin.eastfirst.business.live.network;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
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

/**
 * 文件说明: 举报请求
 */

public class ReportRequester {

    /**
     * accountId goes second, right after the URL and before the cached key; the order must match
     * ApiService.report.
     */
    public void reportAnchor(String accountId) {
        String url = ApiUrls.REPORT_URL;
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        // Users who are not online send a null token.
        String accountToken = accountManager.isOnLine() ? accountManager.getAccountToken() : null;
        Call<BaseResponse> call = apiService.report(url, accountId, FavoritesHolder.getInstance().getCachedKey(), accountToken, DeviceUtils.encode(App.getInstance().getLocation()), BaseApplication.qidInfo, AppConfig.SOFT_TYPE, AppConfig.SOFT_NAME, BaseApplication.versionName, AppConfig.appTypeId, DeviceUtils.getImei(AppUtils.getContext()), "Android" + DeviceUtils.getOsVersion(), AppConfig.CHANNEL,DeviceUtils.getDeviceId(AppUtils.getContext()));
        ReportCallback callback = new ReportCallback();
        // Enqueue returns at once; the method is void and does not retry.
        call.enqueue(callback);
    }

    /**
     * The response body and any error are discarded.
     */
    class ReportCallback implements Callback<BaseResponse> {

        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {

        }
    }
}
