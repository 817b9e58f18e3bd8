/*
 * Loads a room's info from the finish-room endpoint by room id and reports it through a
 * DataCallback. loadRoomInfo builds the call with the token, the room id, and the usual device and
 * app fields, then enqueues it. RoomInfoCallback reports code 200 with the body only when the body
 * carries nested room info, and code 0 with an empty string otherwise. No state is shared between
 * calls.
 */
package com.cyralin.eastfirst.business.live.network;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.common.http.api.DataCallback;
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
 * 直播间信息获取
 */

public class RoomInfoRepository {
    /**
     * roomId is sent right after the token; the argument order must match ApiService.getRoomInfo.
     */
    public void loadRoomInfo(String roomId, DataCallback<LiveRoomInfo> roomDataCallback) {
        String serviceUrl = ApiUrls.liveFinishRoomUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        // Users who are not online send a null token.
        String accountToken = accountManager.isOnLine() ? accountManager.getAccountToken() : null;
        Call<LiveRoomInfo> call = apiService.getRoomInfo(serviceUrl, accountToken, roomId, FavoritesHolder.getInstance().getCachedKey(), DeviceUtils.encode(App.getInstance().getLocation()), BaseApplication.qidInfo, AppConfig.SOFT_TYPE, AppConfig.SOFT_NAME, BaseApplication.versionName, AppConfig.appTypeId, DeviceUtils.getImei(AppUtils.getContext()), "Android" + DeviceUtils.getOsVersion(), AppConfig.CHANNEL,DeviceUtils.getDeviceId(AppUtils.getContext()));
        RoomInfoCallback apiCallback = new RoomInfoCallback(roomDataCallback);
        call.enqueue(apiCallback);
    }

    /**
     * Holds a callback that may be null; with a null callback, every outcome is dropped.
     */
    class RoomInfoCallback implements Callback<LiveRoomInfo> {
        DataCallback<LiveRoomInfo> callback;

        RoomInfoCallback(DataCallback<LiveRoomInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<LiveRoomInfo> call, Response<LiveRoomInfo> response) {
            if (callback == null) {
                return;
            }
            // Unlike LiveRoomRepository, a null response here still reports code 0.
            if (response == null) {
                callback.onResult(0, "");
                return;
            }
            LiveRoomInfo liveRoomInfo = response.body();
            if (liveRoomInfo == null) {
                callback.onResult(0, "");
                return;
            }
            // A parsed body can still fail here; for example, a LiveRoomInfo whose getRoomInfo()
            // returns null reports code 0.
            if (liveRoomInfo.getRoomInfo() == null) {
                callback.onResult(0, "");
                return;
            }
            callback.onResult(200, liveRoomInfo);
        }

        @Override
        public void onFailure(Call<LiveRoomInfo> call, Throwable t) {
            // A transport failure reports code 0 with an empty string, the same as a missing body.
            if (callback == null) {
                return;
            }
            callback.onResult(0, "");
        }
    }

}
