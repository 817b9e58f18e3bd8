/*
 * Posts reg and code, plus a signature computed from reg, to the makeCodeUrl endpoint through the
 * Retrofit service, and hands the asynchronous response to the given callback.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.DeviceInfo;

import retrofit2.Callback;

public class CallbackRequester {


    public void request(String reg, String code, Callback<okhttp3.ResponseBody> subscriber){
        String regUrl = UrlConstants.makeCodeUrl;
        ApiClient.createService(ApiService.class)
                .postMobileWithSign(regUrl, reg, code, DeviceInfo.sign(reg)).enqueue(subscriber);
    }

}
