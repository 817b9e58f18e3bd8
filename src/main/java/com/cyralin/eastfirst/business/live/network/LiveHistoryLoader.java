/*
 * Loads a room's message history in cursor pages of 20, and sends a request that deletes one
 * history entry. The cursor lives in this object: it starts as the text "null", each response
 * replaces it with the body's colparam, and an empty value stops further requests. The caller
 * supplies the page number on every call, so only the cursor is tracked here. Results reach the
 * listener from the constructor; deletion results are not reported.
 */
package com.cyralin.eastfirst.business.live.network;

import android.text.TextUtils;

import okhttp3.ResponseBody;

import com.cyralin.eastfirst.business.live.data.model.LiveHistoryInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取直播间历史消息
 */
public class LiveHistoryLoader {

    /**
     * Sent as the literal text "null" on the first request; nothing here resets it, so once the
     * server returns an empty cursor this loader stays at the end.
     */
    private String cursor = "null";
    private com.cyralin.eastfirst.business.live.listener.LiveHistoryListener listener;

    public LiveHistoryLoader(com.cyralin.eastfirst.business.live.listener.LiveHistoryListener listener) {
        this.listener = listener;
    }

    public void loadHistory(int page, String roomNumber) {
        // An empty cursor means the last page was already delivered, so onHistoryLoaded(null) is
        // reported at once and no request is made.
        if (TextUtils.isEmpty(cursor)) {
            if (listener != null) {
                listener.onHistoryLoaded(null);
            }
        } else {
            Call<LiveHistoryInfo> call =
                    ApiClient.create(ApiService.class).getLiveHistory(ApiUrls.liveHistoryUrl, roomNumber, "" + page, cursor, "20",
                            FavoritesHolder.getInstance().getCachedKey(),
                            DeviceInfo.getDeviceId(),
                            DeviceInfo.getDeviceModel(),
                            AppConfig.appId,
                            AppConfig.appSecret,
                            DeviceInfo.getNetworkType(),
                            DeviceInfo.getScreenWidth(),
                            DeviceInfo.getScreenHeight(),
                            DeviceInfo.getCarrier(),
                            DeviceInfo.getOsVersion(),
                            DeviceInfo.getAppChannel());
            call.enqueue(new Callback<LiveHistoryInfo>() {
                @Override
                public void onResponse(Call<LiveHistoryInfo> call, Response<LiveHistoryInfo> response) {
                    if (response != null && response.body() != null) {
                        // Stored before the listener runs, so a listener that calls getCursor or
                        // loads again right away uses the new cursor; a null or empty colparam
                        // ends paging.
                        cursor = response.body().getColparam();
                        if (listener != null)
                            listener.onHistoryLoaded(response.body());
                    } else {
                        if (listener != null)
                            listener.onLoadFailed();
                    }
                }

                @Override
                public void onFailure(Call<LiveHistoryInfo> call, Throwable throwable) {
                    if (listener != null)
                        listener.onLoadFailed();
                }
            });
        }
    }

    /**
     * Both callbacks are empty, so success and failure alike are invisible to the caller; id and
     * type go out as decimal strings with the current account id and session key.
     */
    public void postAction(int id, int type, String roomKey) {
        Call<ResponseBody> call =
                ApiClient.create(ApiService.class).deleteLiveHistory(ApiUrls.liveDelVisitorHisUrl,
                        com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager.getInstance(AppUtils.getAppContext()).getAccid(),
                        FavoritesHolder.getInstance().getCachedKey(),
                        "" + id,
                        "" + type,
                        roomKey,
                        DeviceInfo.getDeviceId(),
                        DeviceInfo.getDeviceModel(),
                        AppConfig.appId,
                        AppConfig.appSecret,
                        DeviceInfo.getNetworkType(),
                        DeviceInfo.getScreenWidth(),
                        DeviceInfo.getScreenHeight(),
                        DeviceInfo.getCarrier(),
                        DeviceInfo.getOsVersion(),
                        DeviceInfo.getAppChannel());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {

            }
        });
    }

    public String getCursor() {
        return cursor;
    }

}
