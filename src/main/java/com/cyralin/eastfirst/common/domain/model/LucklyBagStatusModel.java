/*
 * Makes one asynchronous request per call and maps Retrofit's outcome onto the DataCallback: a
 * parsed body means success, while a missing body or a transport failure means failure.
 */
package com.cyralin.eastfirst.common.domain.model;

import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.http.api.DataCallback;
import com.cyralin.eastfirst.config.ApiUrls;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads whether the user has a lucky bag waiting. The callback gets 200 with the reply, or 0.
 */
public class LucklyBagStatusModel {

    public LucklyBagStatusModel() {
    }

    public void getLucklyBagStatusForUser(String accid, final DataCallback<LucklyBagStatusEntity> callback) {
        // A fresh service proxy is built for each call, so nothing is shared between requests
        // here.
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.getLuckyBagStatus(ApiUrls.luckyBagStatusUrl, accid).enqueue(new Callback<LucklyBagStatusEntity>() {
            @Override
            public void onResponse(Call<LucklyBagStatusEntity> call, Response<LucklyBagStatusEntity> response) {
                // A null callback is allowed; the reply is then dropped, but the request has still
                // been sent.
                if (callback == null) {
                    return;
                }
                // body() is null for a non-2xx reply or an empty parse, and either case is
                // reported as failure with an empty message.
                LucklyBagStatusEntity entity = response == null ? null : response.body();
                if (entity != null) {
                    callback.onSuccess(200, entity);
                } else {
                    callback.onFailure(0, "");
                }
            }

            @Override
            public void onFailure(Call<LucklyBagStatusEntity> call, Throwable t) {
                if (callback != null) {
                    // getMessage can be null, so String.valueOf turns that into the text "null"
                    // rather than passing null on.
                    callback.onFailure(0, t == null ? "" : String.valueOf(t.getMessage()));
                }
            }
        });
    }
}
