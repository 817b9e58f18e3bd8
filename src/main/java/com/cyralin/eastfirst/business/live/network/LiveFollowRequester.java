package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.business.live.data.model.FollowOrCancelResultInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveAnchorInfo;
import com.cyralin.eastfirst.business.live.presenter.LiveAnchorPresenter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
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
 * Sends anchor and follow requests and reports each outcome to a LiveAnchorPresenter. A null
 * listener makes the requests fire-and-forget.
 */
public class LiveFollowRequester {

    private LiveAnchorPresenter listener;

    public LiveFollowRequester(LiveAnchorPresenter listener) {
        this.listener = listener;
    }

    /**
     * 主播信息
     */
    public void requestAnchor(String ownerAccId) {
        // Logged-out users are sent as accid "0" rather than being omitted.
        String accid = "0";
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();
        }
        ApiClient.create(ApiService.class).getAnchorInfo(ApiUrls.liveOtherUserInfoUrl,
                accid,
                ownerAccId,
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
        ).enqueue(new Callback<LiveAnchorInfo>() {

            @Override
            public void onResponse(Call<LiveAnchorInfo> call, Response<LiveAnchorInfo> response) {
                // Retrofit delivers non-2xx replies to onResponse with a null body, so HTTP errors
                // land in the failure branch, the same as network errors.
                if (response != null && response.body() != null) {
                    LiveAnchorInfo anchorInfo = response.body();
                    if (listener != null) {
                        listener.onAnchorInfoLoaded(anchorInfo);
                    }
                } else {
                    if (listener != null) {
                        listener.onAnchorInfoFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<LiveAnchorInfo> call, Throwable t) {
                if (listener != null) {
                    listener.onAnchorInfoFailed();
                }
            }
        });
    }

    /**
     * 关注或取消关注主播
     */
    public void follow(String ownerAccId, String accId) {
        ApiService apiService = ApiClient.create(ApiService.class);
        // getAccid is read without a login check, unlike in requestAnchor.
        Call<FollowOrCancelResultInfo> call = apiService.toggleFollowAnchor(ApiUrls.liveFollowOrCancelUrl,
                ownerAccId,
                AccountManager.getInstance(AppUtils.getContext()).getAccid(),
                accId,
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
                // A null response is reported as failure before the listener check below, so the
                // body is never read.
                if (response == null) {
                    if (listener != null) {
                        listener.onFollowFailed();
                    }
                    return;
                }
                if (listener != null) {
                    FollowOrCancelResultInfo resultInfo = response.body();
                    // Only a body whose stat is exactly "0" counts as success. A missing body or
                    // any other stat is reported as failure.
                    if (resultInfo != null && "0".equals(resultInfo.getStat())) {
                        listener.onFollowSuccess();
                    } else {
                        listener.onFollowFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<FollowOrCancelResultInfo> call, Throwable t) {
                if (listener != null) {
                    listener.onFollowFailed();
                }
            }
        });
    }

}
