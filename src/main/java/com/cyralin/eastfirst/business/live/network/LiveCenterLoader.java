package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.presenter.LiveCenterPresenter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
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
 * Loads the live-center data for the logged-in user, caches it in AccountManager, then notifies
 * the presenter.
 */
public class LiveCenterLoader {

    private LiveCenterPresenter listener;

    public LiveCenterLoader(LiveCenterPresenter listener) {
        this.listener = listener;
    }

    /**
     * 加载直播中心
     */
    public void loadCenter() {
        LoginInfo loginInfo = AccountManager.getInstance(AppUtils.getContext()).getCurrentLoginInfo(AppUtils.getContext());
        // With no login there is nothing to send, so the failure is reported at once and no
        // request is made.
        if (loginInfo == null) {
            if (listener != null) {
                listener.onLiveCenterFailed();
            }
            return;
        }
        ApiClient.create(ApiService.class)
                .updateLiveProfile(ApiUrls.liveUserInfoUrl,
                        loginInfo.getAccid(),
                        loginInfo.getAccount(),
                        loginInfo.getNickname(),
                        loginInfo.getFigureurl(),
                        loginInfo.getSex() + "",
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
                .enqueue(new Callback<LiveCenterInfo>() {
                    @Override
                    public void onResponse(Call<LiveCenterInfo> call, Response<LiveCenterInfo> response) {
                        // A non-2xx reply has a null body and is treated like a network failure.
                        if (response != null && response.body() != null) {
                            LiveCenterInfo liveCenterInfo = response.body();
                            // The cache is written before the listener runs, so the listener
                            // already sees the new anchor info in AccountManager.
                            AccountManager.getInstance(AppUtils.getContext()).setAnchorInfo(liveCenterInfo);
                            if (listener != null) {
                                listener.onLiveCenterLoaded(liveCenterInfo);
                            }
                        } else {
                            if (listener != null) {
                                listener.onLiveCenterFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LiveCenterInfo> call, Throwable t) {
                        if (listener != null) {
                            listener.onLiveCenterFailed();
                        }
                    }
                });

    }

}
