package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;
import com.cyralin.eastfirst.business.live.presenter.LiveFanPresenter;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pages through a room's fans 20 at a time. The page counter lives in this instance, so each room
 * needs its own loader.
 */
public class LiveFanLoader {

    private LiveFanPresenter listener;
    /**
     * One-based. This is the next page to request, not the last page loaded.
     */
    private int page = 1;

    public LiveFanLoader(LiveFanPresenter listener) {
        this.listener = listener;
    }

    /**
     * 分页加载粉丝，每页20条
     */
    public void loadFans(String roomKey) {
        ApiClient.create(ApiService.class)
                .getLiveFans(ApiUrls.liveFansListUrl,
                        roomKey,
                        page + "",
                        "20",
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
                        DeviceInfo.getDeviceId())
                .enqueue(new Callback<LiveFanInfo>() {
                    @Override
                    public void onResponse(Call<LiveFanInfo> call, Response<LiveFanInfo> response) {
                        if (response != null && response.body() != null) {
                            // The page advances only on a non-null body. Otherwise the next call
                            // asks for the same page again and onFansFailed is called.
                            page++;
                            if (listener != null) {
                                listener.onFansLoaded(response.body());
                            }
                        } else if (listener != null) {
                            listener.onFansFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<LiveFanInfo> call, Throwable t) {
                        if (listener != null) {
                            listener.onFansFailed();
                        }
                    }
                });

    }

    /**
     * After two successful loads this returns 3.
     */
    public int getPage() {
        return page;
    }
}
