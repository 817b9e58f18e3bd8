/*
 * Sends live-room requests that share one parameter list and one callback class. fetchLiveRoom
 * calls the enter endpoint and reports the returned LiveRoomInfo. notifyRoomEvent calls the room
 * event endpoint and ignores the answer. requestRoom builds the call with a token plus device and
 * app identifiers, then enqueues it. No state is kept between calls, so requests may overlap.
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
 * 直播间数据仓库
 */
public class LiveRoomRepository {

    /**
     * 获取直播间信息
     */
    public void fetchLiveRoom(String userId, String roomId, String roomNumber, DataCallback<LiveRoomInfo> roomDataCallback) {
        // Success needs only a non-null body; unlike RoomInfoRepository, this class makes no check
        // on nested room info.
        String serviceUrl = ApiUrls.liveEnterUrl;
        requestRoom(serviceUrl, userId, roomId, roomNumber, roomDataCallback);
    }

    /**
     * 进入离开直播间
     */
    public void notifyRoomEvent(String userId, String roomId, String roomNumber) {
        String url = ApiUrls.ROOM_EVENT_URL;
        // The null callback makes LiveRoomCallback drop every outcome, so enter and leave notices
        // get no result.
        requestRoom(url, userId, roomId, roomNumber, null);
    }

    private void requestRoom(String serviceUrl, String userId, String roomId, String roomNumber, DataCallback<LiveRoomInfo> roomDataCallback) {
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        // Users who are not online send "0" as the token here, whereas the other requests in this
        // package send null.
        String accountToken = accountManager.isOnLine() ? accountManager.getAccountToken() : "0";

        // The argument order must match ApiService.getLiveRoom; here the cached key comes before
        // the token, then the three room identifiers.
        Call<LiveRoomInfo> call = apiService.getLiveRoom(serviceUrl, FavoritesHolder.getInstance().getCachedKey(), accountToken, userId, roomId, roomNumber,
                DeviceUtils.encode(App.getInstance().getLocation()), BaseApplication.qidInfo, AppConfig.SOFT_TYPE, AppConfig.SOFT_NAME, BaseApplication.versionName, AppConfig.appTypeId, DeviceUtils.getImei(AppUtils.getContext()), "Android" + DeviceUtils.getOsVersion(), AppConfig.CHANNEL,DeviceUtils.getDeviceId(AppUtils.getContext()));
        LiveRoomCallback apiCallback = new LiveRoomCallback(roomDataCallback);
        call.enqueue(apiCallback);
    }

    /**
     * Holds a callback that may be null; both methods check it before reporting.
     */
    class LiveRoomCallback implements Callback<LiveRoomInfo> {
        DataCallback<LiveRoomInfo> callback;

        LiveRoomCallback(DataCallback<LiveRoomInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<LiveRoomInfo> call, Response<LiveRoomInfo> response) {
            if (callback == null) {
                return;
            }
            // A null response is silent. A missing body, as from an error status, and a failure
            // report code 0 like the sibling loaders.
            if (response == null) {
                return;
            }
            LiveRoomInfo liveRoomInfo = response.body();
            if (liveRoomInfo == null) {
                callback.onResult(0, "");
                return;
            }
            // Any non-null body is passed on with code 200, with no validity check on its
            // contents.
            callback.onResult(200, liveRoomInfo);
        }

        @Override
        public void onFailure(Call<LiveRoomInfo> call, Throwable t) {
            // A transport failure reports code 0 with an empty string, the same as a missing body.
            if (callback != null) {
                callback.onResult(0, "");
            }
        }
    }
}
