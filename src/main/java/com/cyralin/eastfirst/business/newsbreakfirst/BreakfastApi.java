/*
 * Builds and sends one asynchronous Retrofit request for the news breakfast data, passing device
 * and app details as request parameters and handing the result to the caller's callback.
 */
package com.cyralin.eastfirst.business.newsbreakfirst;

import com.cyralin.eastfirst.business.newsbreakfirst.bean.NewsBreakfastInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.DeviceInfo;

import retrofit2.Callback;

public class BreakfastApi {

    public void fetchBreakfast(Callback<NewsBreakfastInfo> callback){
        String url = ApiUrls.soundUrl;
        // enqueue runs the call off the calling thread, and success or failure reaches only the
        // given callback; nothing is retried or cached here.
        ApiClient.create(ApiService.class).getNewsBreakfast(
                url,
                DeviceInfo.getOsVersion(),
                DeviceInfo.getLanguage(),
                AppConfig.appVersion,
                AppConfig.channel,
                DeviceInfo.getImei(),
                DeviceInfo.getDeviceModel(),
                DeviceInfo.getBrand(),
                DeviceInfo.getDeviceId(),
                DeviceInfo.getScreenWidth(),
                DeviceInfo.getScreenHeight()).enqueue(callback);
    }
}
