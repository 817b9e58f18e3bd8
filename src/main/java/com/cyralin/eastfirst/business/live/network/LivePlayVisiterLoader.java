package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LivePlayVisiterNumEntity;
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
 * Fetches the viewer count for one stream. Like LiveVisiterLoader, it keeps at most one request in
 * flight and drops calls made meanwhile.
 */
public class LivePlayVisiterLoader {

    private boolean loading = false;

    public void loadPlayVisiters(String roomKey, String liveId, String pushAddressId, DataCallback<LivePlayVisiterNumEntity> callback) {
        if (loading) {
            return;
        }

        String url = ApiUrls.liveVisitorNumUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        String accountId = null;
        if (accountManager.isOnLine()) {
            accountId = accountManager.getAccid();
        }

        Call<LivePlayVisiterNumEntity> call = apiService.getPlayVisitorNum(
                url,
                FavoritesHolder.getInstance().getCachedKey(),
                accountId,
                roomKey,
                liveId,
                pushAddressId,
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

        call.enqueue(new LivePlayVisiterCallback(callback));
        // Both callbacks reset this flag. Until one of them runs, every further call returns
        // without any callback.
        loading = true;

    }

    /**
     * 直播观看人数回调
     */
    class LivePlayVisiterCallback implements Callback<LivePlayVisiterNumEntity> {

        DataCallback<LivePlayVisiterNumEntity> callback;

        LivePlayVisiterCallback(DataCallback<LivePlayVisiterNumEntity> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<LivePlayVisiterNumEntity> call, Response<LivePlayVisiterNumEntity> response) {
            // Reset before the null checks, so every outcome reopens the gate.
            loading = false;
            if (callback != null) {
                if (response == null) {
                    callback.onResult(0, "");
                    return;
                }
                LivePlayVisiterNumEntity visiterNumEntity = response.body();
                // Only a missing body is checked. Unlike the visitor list, any non-null entity is
                // passed on with code 200.
                if (visiterNumEntity == null) {
                    callback.onResult(0, "");
                    return;
                }

                callback.onResult(200, visiterNumEntity);

            }
        }

        @Override
        public void onFailure(Call<LivePlayVisiterNumEntity> call, Throwable t) {
            // Network failure maps to code 0 with "", the same as an empty reply.
            loading = false;
            if (callback != null) {
                callback.onResult(0, "");
            }
        }
    }

}
