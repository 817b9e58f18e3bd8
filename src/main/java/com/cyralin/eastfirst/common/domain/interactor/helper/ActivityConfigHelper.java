/*
 * Fetches a remote activity-window configuration and caches it in preferences. fetchActivityConfig
 * requests the raw text at ApiUrls.sWindowUrl off the main thread and parses it in the map step
 * into an Integer result code. That code is delivered on the Android main thread to the given
 * subscriber, or to a DefaultResultObserver when none is given.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.http.api.DefaultResultObserver;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfigHelper {

    public void fetchActivityConfig(BaseRxSubscriber<Integer> subscriber) {
        // A null subscriber is replaced so the chain always has an observer to deliver to.
        if (subscriber == null) {
            subscriber = new DefaultResultObserver<>();
        }
        final String url = ApiUrls.sWindowUrl;
        ApiClient.create(ApiService.class)
                .fetchRawBulletin(url)
                .subscribeOn(TaskExecutor.getBackgroundScheduler())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<String, Integer>() {
                    @Override
                    public Integer call(String s) {

                        // The code stays 1 only when the reply or its config cannot be parsed as
                        // JSON; any parsed reply, including one with status false, yields 0.
                        int code = 1;
                        try {
                            JSONObject json = new JSONObject(s);
                            boolean status = json.getBoolean("status");
                            // With status false nothing is written, so values stored by an earlier
                            // fetch stay as they were.
                            if (status) {
                                // config is itself a JSON string that is parsed a second time to
                                // read show_s_window; if that parse fails, the exception skips all
                                // four writes.
                                String config = json.getString("config");   // 配置
                                boolean show_s_window = new JSONObject(config).getBoolean("show_s_window");
                                // contril_dialog and is_Activity_Time both receive the status
                                // flag, which is always true at this point; the raw config string
                                // is stored as well.
                                PreferenceUtils.put(AppUtils.getContext(), "contril_dialog", status);
                                PreferenceUtils.put(AppUtils.getContext(), "is_Activity_Time", status);
                                PreferenceUtils.put(AppUtils.getContext(), "is_Activity_NeedShow", show_s_window);
                                PreferenceUtils.put(AppUtils.getContext(), "config", config);
                            }
                            code = 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return code;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
