/*
 * Wraps two Retrofit calls for the live section: a paged list of anchors the signed-in account
 * follows, and a follow-or-cancel request for one anchor. Each request is built from its own
 * arguments plus the cached session key, device fields and product constants, then enqueued. The
 * result comes back through the listener given to the constructor. The only state kept between
 * calls is the page counter, which moves forward after each list response that has a body, and a
 * null listener makes every result a no-op.
 */
package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.business.live.data.model.FollowOrCancelResultInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;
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
 * 获取当前账号关注的主播列表（分页），以及关注、取消关注主播
 */
public class LiveFollowListLoader {

    private com.cyralin.eastfirst.business.live.listener.LiveFanListener listener;
    /**
     * Next page to request, starting at 1; nothing here resets it, so it only grows and a fresh
     * list needs a new loader.
     */
    private int page = 1;

    public LiveFollowListLoader(com.cyralin.eastfirst.business.live.listener.LiveFanListener listener) {
        this.listener = listener;
    }

    /**
     * Requests one page of 20 anchors the account follows. Calls are asynchronous, so two calls
     * made before either returns both send the same page number.
     */
    public void loadFans(String roomNumber) {
        // The page goes out as a decimal string with a fixed size of "20", so after two successful
        // loads the third request asks for page "3".
        Call<LiveFanInfo> call = ApiClient.create(ApiService.class).getLiveFans(ApiUrls.liveFollowListUrl, roomNumber, "" + page, "20",
                FavoritesHolder.getInstance().getCachedKey(),
                DeviceInfo.getImei(),
                DeviceInfo.getAppChannel(),
                AppConfig.PRODUCT_NAME,
                AppConfig.PRODUCT_TYPE,
                DeviceInfo.getQidInfo(),
                DeviceInfo.getPlatformType(),
                DeviceInfo.getVersionName(),
                DeviceInfo.getOsVersion(),
                DeviceInfo.getAppTypeId(),
                DeviceInfo.getDeviceId());
        call.enqueue(new Callback<LiveFanInfo>() {
            @Override
            public void onResponse(Call<LiveFanInfo> call, Response<LiveFanInfo> response) {
                // A response without a body does not advance the page and reports onLoadFailed.
                if (response != null && response.body() != null) {
                    // Advanced before the listener runs, so a listener that reads getPage sees the
                    // number of the next page, not the one just delivered.
                    page++;
                    if (listener != null)
                        listener.onFansLoaded(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onFailure(Call<LiveFanInfo> call, Throwable throwable) {
                if (listener != null)
                    listener.onLoadFailed();
            }
        });
    }

    /**
     * 关注取消关注主播
     */
    public void followOrCancel(String anchorAccid, String fanRoomKey,final int position) {
        // The position is not sent to the server; it is only captured by the callback and handed
        // back to the listener so the caller can update that row.
        Call<FollowOrCancelResultInfo> call = ApiClient.create(ApiService.class).toggleFollowAnchor(ApiUrls.liveFollowOrCancelUrl,
                anchorAccid,
                com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager.getInstance(AppUtils.getAppContext()).getAccid(),
                fanRoomKey,
                FavoritesHolder.getInstance().getCachedKey(),
                DeviceInfo.getImei(),
                DeviceInfo.getAppChannel(),
                AppConfig.PRODUCT_NAME,
                AppConfig.PRODUCT_TYPE,
                DeviceInfo.getQidInfo(),
                DeviceInfo.getPlatformType(),
                DeviceInfo.getVersionName(),
                DeviceInfo.getOsVersion(),
                DeviceInfo.getAppTypeId(),
                DeviceInfo.getDeviceId());
        call.enqueue(new Callback<FollowOrCancelResultInfo>() {
            @Override
            public void onResponse(Call<FollowOrCancelResultInfo> call, Response<FollowOrCancelResultInfo> response) {
                if (listener != null) {
                    FollowOrCancelResultInfo result = response.body();
                    // Success needs a body whose stat is exactly "0"; a missing body, a null stat
                    // or any other code such as "1" is reported as failure.
                    if (result != null && "0".equals(result.getStat()))
                        listener.onFollowSuccess(position);
                    else
                        listener.onFollowFailed(position);
                }
            }

            @Override
            public void onFailure(Call<FollowOrCancelResultInfo> call, Throwable throwable) {
                if (listener != null)
                    listener.onFollowFailed(position);
            }
        });
    }

    public int getPage() {
        return page;
    }

}
