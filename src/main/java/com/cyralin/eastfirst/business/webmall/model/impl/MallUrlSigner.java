/*
 * Builds a signed link into the points mall. It first fetches a server timestamp over the network.
 * Then, on an IO thread, it appends the user id, credit count, app key, a Base64 blob of device
 * and profile fields, a hash signature and that timestamp to the given URL. The result is
 * delivered to the subscriber on the main thread. A lazily created shared instance keeps the
 * application context, which the build step needs to read login state.
 */
package com.cyralin.eastfirst.business.webmall.model.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.TimestampInfo;
import com.cyralin.eastfirst.config.ApiConstants;
import com.cyralin.eastfirst.config.AppConfig;

import rx.functions.Func1;

import org.json.JSONObject;

import java.net.URLEncoder;

public class MallUrlSigner {
    /**
     * Created lazily by getInstance. It stores the application context rather than the caller's,
     * so an Activity passed in is not retained here.
     */
    private static MallUrlSigner instance = null;
    private Context appContext = null;

    private MallUrlSigner(Context context) {
        appContext = context;
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing callers from each creating one. Only the
     * first caller's context is ever used.
     */
    public static MallUrlSigner getInstance(Context context) {
        if (instance == null) {
            synchronized (MallUrlSigner.class) {
                if (instance == null) {
                    instance = new MallUrlSigner(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // fetch url
    public void fetchSignedUrl(String murl, BaseRxSubscriber<String> rxSubscriber) {
        final String url = murl;

        // The signature is tied to the timestamp returned by this request, not to the device
        // clock. Network failures reach the subscriber's onError.
        ApiClient.create(ApiService.class).getTimestamp(ApiConstants.timestampUrl, AppConfig.TIMESTAMP_KEY)
                .subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<TimestampInfo, String>() {
                    @Override
                    public String call(TimestampInfo info) {
                        // A null TimestampInfo becomes an empty string rather than an error, so
                        // onNext must cope with "".
                        return info == null ? "" : buildSignedUrl(url, info.getTimestamp());
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rxSubscriber);
    }

    // build url
    @SuppressLint("NewApi")
    private String buildSignedUrl(String url, long timestamp) {
        // Stays empty if any step below throws, so callers get "" instead of an exception.
        String resultUrl = "";
        try {
            // Defaults used when no account is online: a placeholder user id, empty nickname and
            // avatar, and zero credits.
            String mallUserid = "not_login";
            String nickName = "";
            String faceUrl = "";
            long credit = 0;
            AccountManager accountManager = AccountManager.getInstance(appContext);
            if (accountManager.isOnLine()) {
                mallUserid = accountManager.getAccid();
                LoginInfo loginInfo = accountManager.getDisplayLoginInfo(appContext);
                nickName = loginInfo.getNickname();
                // Platform 1 sends an empty avatar; any other platform uses the figure URL from
                // the display login info.
                faceUrl = loginInfo.getPlatform() == 1 ? "" : accountManager.getDisplayLoginInfo(appContext).getFigureurl();
                credit = (long) accountManager.getCurrentLoginInfo(appContext).getBonus();
            }
            JSONObject extendParams = new JSONObject();
            extendParams.put("IME", DeviceUtils.getImei(BaseApplication.getAppContext()));
            extendParams.put("face", faceUrl);
            extendParams.put("username", nickName);
            // NO_WRAP keeps line breaks out of the Base64 text. The result is URL-encoded below
            // because Base64 output can contain '+', '/' and '='.
            String extendsVal = Base64.encodeToString(extendParams.toString().getBytes(), Base64.NO_WRAP);
            // Fixed order with no separators: app key, credits, secret, timestamp, user id. For a
            // logged-out user this is appKey + "0" + secret + timestamp + "not_login". Any change
            // in order or value changes the sign.
            String signStr = AppConfig.mallAppKey + credit + AppConfig.mallSecret + timestamp + mallUserid;
            String sign = DeviceUtils.hash(signStr);
            // Joins with '&' only when url equals MALL_URL_WITH_QUERY, and starts the query with
            // '?' otherwise. The secret is not sent; only its hash is.
            resultUrl = url + (ApiConstants.MALL_URL_WITH_QUERY.equals(url) ? "&uid=" : "?uid=") + mallUserid
                    + "&credits=" + credit
                    + "&appkey=" + AppConfig.mallAppKey
                    + "&extends=" + URLEncoder.encode(extendsVal, "UTF-8")
                    + "&sign=" + sign
                    + "&timestamp=" + timestamp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultUrl;
    }
}
