/*
 * Fetches keywords for a channel name. A callable builds the request URL with the encoded words
 * and runs a blocking Retrofit call on RxJava's io scheduler, then passes the list to
 * subscriber.handleData on that background thread, and finally delivers it to the subscriber on
 * the Android main thread.
 */
package com.cyralin.eastfirst.business.subscribe.logic.cache;

import android.content.Context;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.AppConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 频道名分词：返回与频道名相关的关键词，显示在订阅频道页的列表头部
 */
public class SplitWordsApi {

    /**
     * Built once at class load from AppConfig.apiHost.
     */
    public static final String SPLIT_WORDS_URL = "http://" + AppConfig.apiHost + "/subscribe/splitwords";

    public SplitWordsApi() {
    }

    public void fetch(Context context, final String words, final BaseRxSubscriber<List<String>> subscriber) {
        rx.Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // Null words are sent as an empty string; URLEncoder turns spaces into plus signs,
                // so "a b" is sent as reqwords=a+b.
                String url = SPLIT_WORDS_URL + "?reqwords=" + URLEncoder.encode(words == null ? "" : words, "UTF-8");
                List<String> result = ApiClient.create(ApiService.class).fetchStringList(url).execute().body();
                // A null body becomes an empty list so later steps never get null; an exception
                // from execute is turned by fromCallable into onError for the subscriber.
                return result == null ? new ArrayList<String>() : result;
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<List<String>, List<String>>() {
                    @Override
                    public List<String> call(List<String> list) {
                        // Runs before observeOn, so handleData executes on the io thread, not the
                        // main thread.
                        subscriber.handleData(list);
                        return list;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
