/*
 * Posts the current account id from AccountManager to the subscribe bonus URL through ApiService,
 * enqueuing the call so the given callback receives the reply asynchronously.
 */
package com.cyralin.eastfirst.business.subscribe.data.model;

import android.content.Context;

import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;

import retrofit2.Callback;

/**
 * Tells the server the logged-in user subscribed a channel, which earns a bonus.
 */
public class SubscribtGetBonusModel {

    public SubscribtGetBonusModel() {
    }

    /**
     * Builds a fresh ApiService on each call; the account id is read at call time, so it reflects
     * whoever is logged in then.
     */
    public void PostSubToGetBonus(Context context, Callback<SimpleHttpResposeEntity> callback) {
        String accid = AccountManager.getInstance(context).getAccid();
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.fetchSimpleStatus(ApiUrls.subscribeBonusUrl, accid).enqueue(callback);
    }
}
