package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LiveAuthorityInfo;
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
 * Fetches whether the current account has live authority and stores the result on the current
 * LoginInfo. Nothing is called back.
 */
public class LiveAuthorityLoader {

    /**
     * 直播间权限
     */
    public void loadAuthority() {
        ApiClient.create(ApiService.class).getLiveAuthority(ApiUrls.liveUserAuthorityUrl,
                AccountManager.getInstance(AppUtils.getContext()).getAccid(),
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
                DeviceInfo.getDeviceId()
        ).enqueue(new Callback<LiveAuthorityInfo>() {
            @Override
            public void onResponse(Call<LiveAuthorityInfo> call, Response<LiveAuthorityInfo> response) {
                // A null response or body, including any non-2xx reply, leaves the stored flag
                // unchanged.
                if (response == null || response.body() == null) {
                    return;
                }
                LiveAuthorityInfo authorityInfo = response.body();
                // The login info is looked up when the reply arrives, not when the request was
                // sent. If the user has logged out by then, the result is dropped.
                LoginInfo loginInfo = AccountManager.getInstance(AppUtils.getContext()).getCurrentLoginInfo(AppUtils.getContext());
                if (loginInfo != null) {
                    loginInfo.setHasAuthority(authorityInfo.isStat());
                }

            }

            // Network failure is ignored and the previous hasAuthority value stays in place.
            @Override
            public void onFailure(Call<LiveAuthorityInfo> call, Throwable t) {
            }
        });
    }

}
