/*
 * Sends two profile requests for a live anchor: an image upload that yields a picture URL, and an
 * update of the profile fields. Both attach the cached session key and device fields, and both
 * report through the listener given to the constructor; a null listener makes their results
 * no-ops. The update reads the current login for the account id and name. On success it stores the
 * server's profile in AccountManager before telling the listener, so a listener that reads the
 * account sees the new data.
 */
package com.cyralin.eastfirst.business.live.network;

import android.text.TextUtils;

import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUploadImageResult;
import com.cyralin.eastfirst.business.live.data.model.LiveUserInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 上传直播资料信息
 */
public class LiveUserRequest {

    /**
     * Package-private and not final, so other classes in this package can replace or clear it
     * while requests are in flight; callbacks read it when they run.
     */
    com.cyralin.eastfirst.business.live.listener.LiveUserListener listener;

    public LiveUserRequest(com.cyralin.eastfirst.business.live.listener.LiveUserListener listener) {
        this.listener = listener;
    }

    public void uploadImage(String accid, final String lastChar, String base64) {
        // accid, lastChar and base64 are passed through as given; nothing here checks them or
        // encodes the image.
        Call<LiveUploadImageResult> call
                = ApiClient.create(ApiService.class).uploadLiveImage(ApiUrls.liveUploadPortraitUrl,
                accid, lastChar, base64,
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
        call.enqueue(new Callback<LiveUploadImageResult>() {
            @Override
            public void onResponse(Call<LiveUploadImageResult> call, Response<LiveUploadImageResult> response) {
                if (listener != null) {
                    if (response != null && response.body() != null) {
                        LiveUploadImageResult result = response.body();
                        if (result == null) {
                            listener.onUploadFailed();
                        } else {
                            String src = result.getSrc();
                            // A body with a null or empty src counts as failure, so
                            // onUploadSuccess only ever receives a non-empty URL.
                            if (TextUtils.isEmpty(src)) {
                                listener.onUploadFailed();
                            } else {
                                if (listener != null)
                                    listener.onUploadSuccess(src);
                            }
                        }
                    } else {
                        listener.onUploadFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<LiveUploadImageResult> call, Throwable throwable) {
                if (listener != null)
                    listener.onUploadFailed();
            }
        });
    }

    public void updateUserInfo(LiveUserInfo data) {
        // Without profile data or a logged-in account, nothing is sent and no listener method
        // runs, so the caller gets no failure callback either.
        if (data != null && AccountManager.getInstance(AppUtils.getAppContext()).getCurrentLoginInfo(AppUtils.getAppContext()) != null) {
            final LoginInfo info = AccountManager.getInstance(AppUtils.getAppContext()).getCurrentLoginInfo(AppUtils.getAppContext());
            // The profile fields are taken from data as they are; nothing here fills in missing
            // ones from the stored profile.
            Call<LiveCenterInfo> call = ApiClient.create(ApiService.class)
                    .updateLiveProfileDetail(ApiUrls.liveRegistUrl,
                            info.getAccid(),
                            info.getAccount(),
                            data.getHeadpic(),
                            data.getNickname(),
                            data.getSex(),
                            data.getIntroduce(),
                            data.getAge(),
                            data.getAddress(),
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
            call.enqueue(new Callback<LiveCenterInfo>() {
                @Override
                public void onResponse(Call<LiveCenterInfo> call, Response<LiveCenterInfo> response) {
                    if (listener != null) {
                        if (response != null && response.body() != null) {
                            LiveCenterInfo centerInfo = response.body();
                            // Saved only inside the listener check, so with a null listener a
                            // successful response leaves AccountManager's anchor info unchanged.
                            com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager.getInstance(AppUtils.getAppContext()).setAnchorInfo(centerInfo);
                            listener.onUpdated(centerInfo);
                        } else {
                            // A missing body is reported as failure and leaves the stored anchor
                            // info as it was.
                            listener.onUpdateFailed();
                        }
                    }
                }

                @Override
                public void onFailure(Call<LiveCenterInfo> call, Throwable throwable) {
                    if (listener != null)
                        listener.onUpdateFailed();
                }
            });
        }
    }

}
