package com.cyralin.eastfirst.business.live.network;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.http.api.DataCallback;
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
 * Loads one live room and reports the result through DataCallback: 200 with LiveRoomInfo, or 0
 * with "" on any failure.
 */
public class LiveRoomLoader {


    /**
     * 加载直播间
     */
    public void loadRoom(String roomKey, DataCallback<LiveRoomInfo> callback) {
        String url = ApiUrls.liveEnterUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        // Stays null when logged out, unlike the "0" used by LiveFollowRequester.
        String accountId = null;
        if (accountManager.isOnLine()) {
            accountId = accountManager.getAccid();
        }
        Call<LiveRoomInfo> call = apiService.getLiveRoomByAccount(
                url,
                accountId,
                roomKey,
                FavoritesHolder.getInstance().getCachedKey(),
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
        call.enqueue(new LiveRoomCallback(callback));
    }

    /**
     * 直播间回调
     */
    class LiveRoomCallback implements Callback<LiveRoomInfo> {

        DataCallback<LiveRoomInfo> callback;

        LiveRoomCallback(DataCallback<LiveRoomInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<LiveRoomInfo> call, Response<LiveRoomInfo> response) {
            // With a null callback the result is dropped silently.
            if (callback != null) {
                if (response == null) {
                    callback.onResult(0, "");
                    return;
                }
                LiveRoomInfo liveRoomInfo = response.body();
                if (liveRoomInfo == null) {
                    callback.onResult(0, "");
                    return;
                }
                // A body without room info counts as failure, so a 200 always carries a non-null
                // getRoomInfo().
                if (liveRoomInfo.getRoomInfo() == null) {
                    callback.onResult(0, "");
                    return;
                }
                callback.onResult(200, liveRoomInfo);

            }
        }

        @Override
        public void onFailure(Call<LiveRoomInfo> call, Throwable t) {
            if (callback != null) {
                callback.onResult(0, "");
            }
        }
    }
}
