/*
 * Sends one ad tracking event to the app's tracking endpoint. postTrack URL-encodes the given
 * link, adds product settings, device details and the account id, and queues an asynchronous
 * Retrofit call whose result is ignored.
 */
package com.cyralin.eastfirst.business.newdspad.data;

import android.content.Context;

import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;

import okhttp3.ResponseBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 广告追踪上报器
 */

public class AdTrackReporter {
    private Context context;

    public AdTrackReporter(Context context) {
        this.context = context;
    }

    /**
     * 提交跟踪事件
     *
     * @param reportType 上报类型
     * @param url        上报的链接，编码后提交
     */
    public void postTrack(String reportType, String url) {
        String encodeUrl;
        try {
            // Encodes the whole string so it travels as one parameter value. A tab-joined list
            // from DspAdTag keeps its separators as %09.
            encodeUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 encoding is unavailable, the raw URL is sent instead.
            encodeUrl = url;
        }
        String product = AppConfig.PRODUCT;
        String token = AppConfig.TOKEN;
        String deviceid = DeviceInfo.getDeviceId();
        String phone = DeviceInfo.getDeviceModel();
        String os = DeviceInfo.getPlatformType();
        String imei = DeviceInfo.getImei();
        String mac = DeviceInfo.getMacAddress();
        String net = DeviceInfo.getNetworkType();
        String version = DeviceInfo.getVersionName();
        // A logged-out user is sent as the literal text "null", not as a missing value.
        String userid = "null";
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            userid = AccountManager.getInstance(AppUtils.getContext())
                    .getAccid();
        }
        // The arguments are positional, so their order must match the reportUrlEvent declaration
        // in ApiService.
        Call<ResponseBody> call = ApiClient.create(ApiService.class)
                .reportUrlEvent(ApiUrls.AD_TRACK_REPORT_URL, product, token, deviceid, phone, os, imei, mac, userid, net, version,
                        encodeUrl, reportType);
        // enqueue returns at once and the request runs in the background. Both the response body
        // and any failure are dropped.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


    }
}
