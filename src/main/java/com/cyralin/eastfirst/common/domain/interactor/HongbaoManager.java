/*
 * Decides the hongbao banner and guide state from stored preference flags. It asks the server only
 * when the user is online and has an account id. fetchBannerState walks a fixed ladder of checks
 * and answers through the listener with a BaseResponse carrying state and flag. The remote branch
 * goes through HongbaoClaimStateModel and ClaimStateCallback. A server reply of state 1 and flag 1
 * stores a claimed flag, so later calls answer locally. saveDialogTime and saveClicked record user
 * actions that shouldShowGuide and the offline branch read back.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.network.BaseResponse;
import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.HongbaoClaimStateModel;
import com.cyralin.eastfirst.config.AppConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HongbaoManager {
    /**
     * AccountManager singleton used for the online check and the account id.
     */
    private AccountManager helper;
    private Context context;

    public HongbaoManager(Context context) {
        this.context = context;
        this.helper = AccountManager.getInstance(context);
    }

    /**
     * Any non-zero value stored here makes shouldShowGuide return false from then on.
     */
    public void saveDialogTime() {
        long dialogwwitchtime = System
                .currentTimeMillis();
        PreferenceUtils.putLong(context, "hongbaodialog",
                dialogwwitchtime);
    }

    /**
     * Sets the flag that makes fetchBannerState answer state 1, flag 0 without a request.
     */
    private void saveClaimed(String accid) {
        PreferenceUtils.putBoolean(context, "hongbaoclaim", true);
    }
    
    /**
     * Read only by fetchBannerState's offline branch, turning its answer from state 1, flag 1 into
     * state 0, flag 0.
     */
    public void saveClicked() {
        PreferenceUtils.putBoolean(context, "hongbaoclicked", true);
    }

    /**
     * True only when the guide flag is set, no dialog time is stored yet, and DeviceUtils.isPositiveCount
     * rejects the stored activity count.
     */
    public boolean shouldShowGuide() {
        boolean first_guide =
                PreferenceUtils.getBoolean(context,
                        "hongbaoguide", false);
        // Example: dialog time 0 and isPositiveCount false give isactive 1, so the result follows
        // the guide flag; any non-zero dialog time gives 0 and false.
        long dialogLastActive = PreferenceUtils.getLong(context, "hongbaodialog", 0L);
        long lastCount = PreferenceUtils.getLong(context, "activity_times", 0L);
        int isactive =
                dialogLastActive == 0 ?
                        (DeviceUtils.isPositiveCount(context, String
                                .valueOf
                                        (lastCount)) ?
                                0 : 1) : 0;
        return first_guide && isactive != 0;
    }

    /**
     * Listener must be non-null. Every local branch calls it synchronously before returning, while
     * the remote branch calls it later from ClaimStateCallback, possibly with null.
     */
    public void fetchBannerState(final OnResultCallback<BaseResponse> listener) {
        boolean hasshow = PreferenceUtils.getBoolean(context, "hongbaobanner", false);
        boolean clicked = PreferenceUtils.getBoolean(context, "hongbaoclicked", false);
        BaseResponse baseResponse = new BaseResponse();
        // Shown and claimed checks come before the online check, so an offline user who has
        // claimed still gets state 1, flag 0.
        if (!hasshow) {
            baseResponse.setState(1);
            baseResponse.setFlag(0);
            listener.onResult(baseResponse);
            return;
        }

        boolean hasClaimed = PreferenceUtils.getBoolean(context, "hongbaoclaim", false);
        if (hasClaimed) {
            baseResponse.setState(1);
            baseResponse.setFlag(0);
            listener.onResult(baseResponse);
            return;
        }

        // Offline answers depend only on whether the banner was clicked.
        boolean isOnLine = helper.isOnLine();
        if (!isOnLine) {
            if (clicked) {
                baseResponse.setState(0);
                baseResponse.setFlag(0);
                listener.onResult(baseResponse);
            } else {
                baseResponse.setState(1);
                baseResponse.setFlag(1);
                listener.onResult(baseResponse);
            }
            return;
        }

        String accid = helper.getAccid();
        // Online without an account id answers state 0, flag 1 and sends no request.
        if (TextUtils.isEmpty(accid)) {
            baseResponse.setState(0);
            baseResponse.setFlag(1);
            listener.onResult(baseResponse);
        } else {
            requestClaimState(accid, listener);
        }
    }
    
    private void requestClaimState(String accid, final OnResultCallback<BaseResponse> listener) {
        HongbaoClaimStateModel model = new HongbaoClaimStateModel();
        ClaimStateCallback callback = new ClaimStateCallback(accid, listener);
        model.getHongbaoClaimState(accid, AppConfig.HONGBAO_CLAIM_PARAM, callback);
    }
    
    /**
     * Passes the server body to the listener unchanged; a null response, a null body or a failure
     * reaches the listener as null.
     */
    class ClaimStateCallback implements Callback<BaseResponse>{
        private String claimKey;
        private OnResultCallback<BaseResponse> listener;
        
        public ClaimStateCallback(String key, OnResultCallback<BaseResponse> listener) {
            this.listener = listener;
            claimKey = key;
        }
        
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            if (listener != null) {
                if (response == null) {
                    listener.onResult(null);
                } else {
                    BaseResponse responsebody = response.body();
                    if (responsebody != null) {
                        int state = responsebody.getState();
                        int flag = responsebody.getFlag();
                        // Only state 1 with flag 1 is stored as claimed; any other pair is passed
                        // through without saving anything.
                        if (state == 1 && flag == 1) {
                            saveClaimed(claimKey);
                        }
                    }
                    listener.onResult(responsebody);
                }
            }
        }
        
        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            if (listener != null) {
                listener.onResult(null);
            }
        }
    }
}
