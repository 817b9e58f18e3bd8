/*
 * Loads the live room collection for the current account in cursor pages of 20, with one method
 * serving both refresh and load-more. A refresh resets the cursor to the literal text "null" and
 * bumps the generation. Each callback compares the generation it captured with the current one, so
 * only responses to requests sent after the latest refresh change the cursor or reach the listener
 * as pages.
 */
package com.cyralin.eastfirst.business.live.network;

import android.text.TextUtils;

import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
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
 * 获取直播房间列表
 */
public class LiveRoomListLoader {

    /**
     * Sent as the literal text "null" when asking for the first page.
     */
    private String cursor = "null";
    /** Bumped on each refresh so that responses to requests sent before it can be told apart. */
    private int generation;
    private com.cyralin.eastfirst.business.live.listener.LiveRoomListener listener;

    public LiveRoomListLoader(com.cyralin.eastfirst.business.live.listener.LiveRoomListener listener) {
        this.listener = listener;
    }

    public void loadRoom(final boolean isRefresh) {
        if (isRefresh) {
            cursor = "null";
            generation++;
        } else if (TextUtils.isEmpty(cursor)) {
            if (listener != null) {
                listener.onRoomLoaded(null, isRefresh);
            }
            return;
        }
        Call<LiveRoomInfo> call =
                ApiClient.create(ApiService.class).getLiveRoomCollection(ApiUrls.liveRoomsUrl,
                        com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager.getInstance(AppUtils.getAppContext()).getAccid(),
                        cursor,
                        "20",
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

        // Captured after any refresh bump above, so a refresh's own request carries the new
        // generation. Example: refresh A is sent at generation 1, then refresh B at 2; A's
        // response sees 1 != 2 and is dropped without a callback.
        final int requestGeneration = generation;
        call.enqueue(new Callback<LiveRoomInfo>() {
            @Override
            public void onResponse(Call<LiveRoomInfo> call, Response<LiveRoomInfo> response) {
                if (requestGeneration != generation) {
                    // A stale load-more still ends the list's loading state, with no page.
                    if (!isRefresh && listener != null)
                        listener.onRoomLoaded(null, isRefresh);
                    return;
                }
                if (response != null && response.body() != null) {
                    LiveRoomInfo roomInfo = response.body();
                    // Every successful response sent since the latest refresh overwrites the
                    // cursor, so the response that arrives last decides the next page.
                    cursor = roomInfo.getColparam();
                    if (listener != null)
                        listener.onRoomLoaded(roomInfo, isRefresh);
                } else {
                    if (listener != null)
                        listener.onRoomFailed(isRefresh);
                }
            }

            @Override
            public void onFailure(Call<LiveRoomInfo> call, Throwable throwable) {
                // Failures are reported for any generation, so a failing request sent before a
                // refresh still reaches onRoomFailed.
                if (listener != null)
                    listener.onRoomFailed(isRefresh);
            }
        });
    }

}
