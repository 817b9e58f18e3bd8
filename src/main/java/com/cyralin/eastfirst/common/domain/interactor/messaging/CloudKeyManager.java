/*
 * Caches the cloud key under the key-URL preference and fetches it asynchronously with RxJava when
 * the cache is empty. fetchCloudKey() requests the raw key text with an app-version parameter on
 * the io scheduler. It parses the JSON array, decodes its first element with DeviceUtils.decodeKey
 * and writes the result to preferences. The subscriber then copies any non-empty result into the
 * cloudKey field, which getCloudKey() also overwrites from the cache.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.text.TextUtils;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.http.RxHttpRequest;
import com.cyralin.eastfirst.common.domain.interactor.base.BaseInteractor;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CloudKeyManager implements BaseInteractor {
    List<String> keys = new ArrayList<>();

    /**
     * Written by the map step on the io scheduler, by the subscriber and by getCloudKey(), with no
     * synchronization between them.
     */
    String cloudKey;

    private static class InstanceHolder {
        private final static CloudKeyManager instance = new CloudKeyManager();
    }

    public static CloudKeyManager getInstance() {
        return InstanceHolder.instance;
    }

    public void fetchCloudKey() {
        Subscriber<String> cloudKeyModelSubscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("onError="+e.toString());
            }

            @Override
            public void onNext(String cloudKey) {
                handleKey(cloudKey);
            }

            public void handleKey(String cloudKey) {
                Logger.debug("cloudKeyModelSubscriber onNext");

                // Empty results are ignored, so a failed parse never wipes a key that is already
                // held.
                if (!TextUtils.isEmpty(cloudKey)) {
                    CloudKeyManager.this.cloudKey = cloudKey;
                }
            }
        };

        Observable<String> observable = ApiClient
                .createRxService(ApiService.class)
                .fetchRawString(appendAppVersion(ApiUrls.getKeyUrl))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<String, String>() {

                    @Override
                    public String call(String json) {
                        return resolveKey(json);
                    }

                    private String resolveKey(String json) {
                        try {
                            // A null result (empty or unparsable body) makes the step emit ""
                            // instead of a key.
                            String[] parts = parseKeys(json);
                            if (parts == null) {
                                return "";
                            }
                            // Only the first array element is used. The field is set before the
                            // preference write, so a later failure still returns the new value.
                            cloudKey = DeviceUtils.decodeKey(parts[0]);
                            PreferenceUtils.putString(AppUtils.getContext(), ApiUrls.getKeyUrl, cloudKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If an exception is caught, this returns whatever the field held before,
                        // possibly null.
                        return cloudKey;
                    }
                });
        Logger.debug("ApiUrls.getKeyUrl="+appendAppVersion(ApiUrls.getKeyUrl));
        RxHttpRequest cloudKeyModel = new RxHttpRequest(observable);
        cloudKeyModel.subscribe(cloudKeyModelSubscriber);

    }

    /**
     * Adds "&appver=" when the URL already has a query string and "?appver=" otherwise, e.g. a URL
     * with no '?' becomes url + "?appver=" + version.
     */
    String appendAppVersion(String url) {
        String urlNew;
        if (url.contains("?")) {
            urlNew = url + "&appver=" + AppConfig.APP_VERSION;
        } else {
            urlNew = url + "?appver=" + AppConfig.APP_VERSION;
        }
        return urlNew;
    }

    public String[] parseKeys(String keys) {
        String[] auth = null;
        if (!TextUtils.isEmpty(keys)) {
            try {
                // Text after the first ']' is cut off, e.g. ["k1"]trailing becomes ["k1"]. A ']'
                // at index 0, or none at all, leaves the text as it is.
                int i1 = keys.indexOf("]");
                int i2 = keys.indexOf("]");

                if (i2 > 0) {
                    keys = keys.substring(0, i1 + 1);
                }

                JSONArray jsonArray = new JSONArray(keys);
                // Returns null for empty input or invalid JSON, and an array of each element as a
                // string otherwise.
                auth = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    auth[i] = jsonArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return auth;
    }

    public String getCloudKey() {
        // Always reads the cache again first. When it is empty, the fetch runs asynchronously and
        // this call still returns the empty or null cached value; a later call sees the stored
        // key.
        cloudKey = PreferenceUtils.getString(AppUtils.getContext(), ApiUrls.getKeyUrl, (String) null);
        if (TextUtils.isEmpty(cloudKey)) {
            fetchCloudKey();
        }
        return cloudKey;
    }
}
