package com.cyralin.eastfirst.common.domain.model;

import com.cyralin.eastfirst.common.data.network.BaseResponse;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;

import retrofit2.Callback;

/**
 * Reads whether an account has claimed the red packet of an activity (state and flag).
 */
public class HongbaoClaimStateModel {

    public HongbaoClaimStateModel() {
    }

    public void getHongbaoClaimState(String accid, String param, Callback<BaseResponse> callback) {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.getHongbaoClaimState(ApiUrls.hongbaoClaimStateUrl, accid, param).enqueue(callback);
    }
}
