package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LiveVisiterInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.http.api.DataCallback;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;
import com.cyralin.common.utils.DeviceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches up to 20 visitors for a room. At most one request is in flight per loader instance.
 */
public class LiveVisiterLoader {

    private boolean loading = false;

    public void loadVisiters(String roomKey, DataCallback<LiveVisiterInfo> callback) {


        // Calls made while a request is pending are dropped, not queued, and their callback is
        // never invoked.
        if (loading) {
            return;
        }

        String url = ApiUrls.liveAudienceInfoUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        // Stays null when logged out.
        String accountId = null;
        if (accountManager.isOnLine()) {
            accountId = accountManager.getAccid();
        }

        Call<LiveVisiterInfo> call = apiService.getLiveVisitors(
                url,
                roomKey,
                "20",
                FavoritesHolder.getInstance().getCachedKey(),
                accountId,
                DeviceUtils.getImei(App.getInstance().getContext()),
                BaseApplication.channelName,
                AppConfig.PRODUCT_NAME,
                AppConfig.PRODUCT_TYPE,
                BaseApplication.qidInfo,
                AppConfig.PLATFORM_TYPE,
                DeviceUtils.getVersionName(AppUtils.getContext()),
                "Android" + DeviceUtils.getOsVersion(),
                AppConfig.APP_SOURCE,
                DeviceUtils.getDeviceId(AppUtils.getContext())
        );

        call.enqueue(new LiveVisiterCallback(callback));
        // Set after enqueue and cleared first thing in both callbacks, so every completed request
        // lets the next call through.
        loading = true;

    }

    /**
     * 直播间观众回调
     */
    class LiveVisiterCallback implements Callback<LiveVisiterInfo> {

        DataCallback<LiveVisiterInfo> callback;

        LiveVisiterCallback(DataCallback<LiveVisiterInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<LiveVisiterInfo> call, Response<LiveVisiterInfo> response) {
            // Cleared before any early return so that a failed or empty reply does not block later
            // loads.
            loading = false;
            if (callback != null) {
                if (response == null) {
                    callback.onResult(0, "");
                    return;
                }
                LiveVisiterInfo liveRoomInfo = response.body();
                if (liveRoomInfo == null) {
                    callback.onResult(0, "");
                    return;
                }
                // A body that is not effective is reported as failure, the same as a missing body.
                if (!liveRoomInfo.isEffective()) {
                    callback.onResult(0, "");
                    return;
                }
                callback.onResult(200, liveRoomInfo);

            }
        }

        @Override
        public void onFailure(Call<LiveVisiterInfo> call, Throwable t) {
            loading = false;
            if (callback != null) {
                callback.onResult(0, "");
            }
        }
    }

}
