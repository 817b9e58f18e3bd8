/*
 * Requests the anchor's room from the server, sending the account token plus device and app
 * identifiers, and hands the parsed AnchorRoomInfo to a DataCallback. The loader keeps one
 * requesting flag. The flag blocks a second request until the inner callback clears it on response
 * or failure. Callers get code 200 with the room info only when a body is present and reports
 * itself effective. Every other outcome gives code 0 with an empty string.
 */
package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.AnchorRoomInfo;
import com.cyralin.eastfirst.common.http.api.DataCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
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
 * 文件说明: 进入主播间加载器
 */

public class AnchorRoomLoader {
    /**
     * Shared by requestAnchorRoom and AnchorRoomCallback: it is set after the call is enqueued and
     * cleared at the start of both onResponse and onFailure.
     */
    private boolean requesting = false;

    /**
     * A call made while the flag is set returns at once, and the callback passed to that call is
     * never invoked.
     */
    public void requestAnchorRoom(String accountId, DataCallback<AnchorRoomInfo> callback) {
        if (requesting) {
            return;
        }
        String serviceUrl = ApiUrls.liveCreateRoomUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        // Users who are not online send a null token.
        String accountToken = accountManager.isOnLine() ? accountManager.getAccountToken() : null;
        Call<AnchorRoomInfo> call = apiService.getAnchorRoom(serviceUrl, accountToken, FavoritesHolder.getInstance().getCachedKey(),
                DeviceUtils.encode(App.getInstance().getLocation()), BaseApplication.qidInfo, AppConfig.SOFT_TYPE, AppConfig.SOFT_NAME, BaseApplication.versionName, AppConfig.appTypeId, DeviceUtils.getImei(AppUtils.getContext()), "Android" + DeviceUtils.getOsVersion(), AppConfig.CHANNEL,
                accountId,DeviceUtils.getDeviceId(AppUtils.getContext()));
        // The callback is a non-static inner class so that it can reset the outer requesting flag.
        AnchorRoomCallback apiCallback = new AnchorRoomCallback(callback);
        call.enqueue(apiCallback);
        requesting = true;
    }

    class AnchorRoomCallback implements Callback<AnchorRoomInfo> {
        DataCallback<AnchorRoomInfo> callback;

        AnchorRoomCallback(DataCallback<AnchorRoomInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<AnchorRoomInfo> call, Response<AnchorRoomInfo> response) {
            // The flag is cleared before the null-callback check, so a request made without a
            // callback still unblocks the next one.
            requesting = false;
            if (callback == null) {
                return;
            }
            if (response == null) {
                callback.onResult(0, "");
                return;
            }
            AnchorRoomInfo liveRoomInfo = response.body();
            if (liveRoomInfo == null) {
                callback.onResult(0, "");
                return;
            }
            // A non-null body can still fail here; for example, a parsed AnchorRoomInfo whose
            // isEffective() returns false reports code 0.
            if (!liveRoomInfo.isEffective()) {
                callback.onResult(0, "");
                return;
            }
            callback.onResult(200, liveRoomInfo);
        }

        @Override
        public void onFailure(Call<AnchorRoomInfo> call, Throwable t) {
            requesting = false;
            if (callback == null) {
                return;
            }
            callback.onResult(0, "");
        }
    }
}
