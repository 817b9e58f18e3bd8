package com.cyralin.eastfirst.common.domain.model;

import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;

import retrofit2.Callback;

/**
 * Asks the server whether an account is still allowed; a reply with status false means it was
 * blocked.
 */
public class AccountPollingBlackListModel {

    public AccountPollingBlackListModel() {
    }

    public void pollingBlackList(String accid, Callback<SimpleHttpResposeEntity> callback) {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.getAccountStatus(ApiUrls.accountBlackListUrl, accid).enqueue(callback);
    }
}
