/*
 * Singleton that turns article content into full detail-page HTML by merging it into a locally
 * stored template, and that downloads and caches the style resources the page needs. Each build
 * path first checks a saved preference flag, or else verifies that the template and the day and
 * night CSS files exist and then sets that flag. The template text lives in the static
 * templateContent and is read from storage by whichever of prepareTemplate, buildHtml or
 * buildHtmlFromFile first finds it empty. Resource URLs come either from HtmlTemplateUtils during
 * a build or from a server list fetched by preload, and each one is cached under a name derived
 * from its URL.
 */
package com.cyralin.eastfirst.business.newsdetail.data.source;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.base.SimpleSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.HtmlPreloader;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParamBuilder;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.http.api.HttpSubscriber;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.HtmlTemplateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 新闻详情页Html缓存器
 */
public class NewsDetailCache {
    /**
     * Shared by every caller. An empty value means the template has not been loaded yet, and once
     * it is filled it is not read from storage again.
     */
    public static String templateContent = "";
    private Context appContext;

    private NewsDetailCache(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an Activity
        // that is passed in.
        appContext = context.getApplicationContext();
    }


    static NewsDetailCache instance;

    /**
     * Returns an existing instance without locking. Only when none exists yet does it lock on the
     * class and check again, so the context from the first caller is the one the instance keeps.
     */
    public static NewsDetailCache getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (NewsDetailCache.class) {
                if (instance == null) {
                    instance = new NewsDetailCache(context);
                } else {
                    return instance;
                }
            }
            return instance;
        }
    }

    public void prepareTemplate() {
        // Loads the template only when the copy flag is already set or the files pass the check
        // now.
        if (!needsResourceCopy(appContext) || verifyResources(appContext)) {
            if (TextUtils.isEmpty(templateContent)) {
                templateContent = DeviceUtils.readFile(appContext, "", "");
            }
        }
    }

    public void fetchNewsHtml(Context context, TopNewsInfo item, BaseRxSubscriber<String> subscriber) {
        // A null item returns at once, and the subscriber is never called.
        if (item == null) return;
        HtmlPreloader.getInstance(context.getApplicationContext()).preloadHtml(item, subscriber);
    }

    public String getNewsHtml(TopNewsInfo item){
        return HtmlPreloader.getInstance(appContext).getCachedHtml(item);
    }

    public void preloadResources(Collection<String> urls, BaseRxSubscriber<Collection<String>> subscriber) {
        // Null or empty input returns without calling the subscriber.
        if (urls == null || urls.isEmpty()) return;
        downloadResources(urls, subscriber);
    }

    /**
     * Starts one request per URL and calls callback.load with the queue of finished URLs once that
     * queue reaches the input size. With three URLs, load runs when the third onFinish brings the
     * queue to three.
     */
    private void downloadResources(Collection<String> resUrls, final BaseRxSubscriber<Collection<String>> callback) {
        final ConcurrentLinkedQueue<String> results = new ConcurrentLinkedQueue<>();
        List<String> urls = new ArrayList<>(resUrls);
        // The caller's collection is copied and then emptied here, so the caller is left with an
        // empty collection afterwards.
        resUrls.clear();
        final int total = urls.size();

        for (final String url : urls) {
            HttpSubscriber<String> subscriber = new HttpSubscriber<String>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                protected void onFinish() {
                    // Each URL is stored only once. If the input lists the same URL twice, the
                    // queue stays below total and load does not run.
                    if (!results.contains(url)) {
                        results.add(url);
                    }
                    if (callback != null && results.size() == total) {
                        callback.load(results);
                    }
                }
            };
            // Fetches the resource as text. RxJava uses the subscribeOn closest to the source,
            // which is TaskExecutor's scheduler, for this request.
            ApiClient.create(ApiService.class)
                    .fetchRawList(url)
                    .subscribeOn(TaskExecutor.scheduler())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .unsubscribeOn(rx.schedulers.Schedulers.io())
                    .map(new rx.functions.Func1<String, String>() {
                        @Override
                        public String call(String response) {
                            return cacheResource(response);
                        }

                        // Writes the body to a cache file named from the URL, then passes the URL
                        // rather than the body on to the subscriber.
                        public String cacheResource(String response) {
                            String resFileName = HtmlTemplateUtils.getResourceFileName(url);
                            CacheWriter.write(appContext, resFileName, "", response);
                            return url;
                        }
                    })
                    .subscribe(subscriber);
        }
    }

    public boolean needsResourceCopy(Context context) {
        // True when the context is null or the flag has not been saved yet, because the flag
        // defaults to false.
        if (context == null || !PreferenceUtils.getBoolean(context, "copyResAndTmplAndJqueryIsSucessed", Boolean.valueOf(false))) {
            return true;
        }
        return false;
    }

    /**
     * Checks the template file and both the day and night CSS files under res. Only a full pass
     * writes the flag, and a null context gives false without touching preferences.
     */
    public boolean verifyResources(Context context) {
        boolean result = false;
        if (context != null) {
            result = DeviceUtils.fileExists(context, ""
                    , "")
                    && DeviceUtils.fileExists(context
                    , "res", "static_day.css")
                    && DeviceUtils.fileExists(context
                    , "res", "static_night.css");
        }
        if (result) {
            PreferenceUtils.putBoolean(context, "copyResAndTmplAndJqueryIsSucessed", Boolean.valueOf(true));
        }
        return result;
    }

    /**
     * Returns null when resources are not ready, when the content or template is empty, or when
     * any step throws; a thrown exception is logged.
     */
    public String buildHtml(int newsType, String content) {
        String html = null;
        try {
            if (!needsResourceCopy(appContext) || verifyResources(appContext)) {
                if (!TextUtils.isEmpty(content)) {
                    if (TextUtils.isEmpty(templateContent)) {
                        templateContent = DeviceUtils.readFile(appContext
                                , "", "");
                    }
                    if (!TextUtils.isEmpty(templateContent)) {
                        List<String> resources = new ArrayList<>();
                        // HtmlTemplateUtils fills the empty resources list with the URLs it found.
                        // Those URLs are then downloaded with no callback, and the list is emptied
                        // by that call.
                        html = HtmlTemplateUtils.buildHtml(appContext, newsType
                                , resources
                                , "res", "static_night.css", "static_day.css", content, templateContent);
                        if (!resources.isEmpty()) {
                            downloadResources(resources, null);
                        }

                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
            html = null;
        }
        return html;
    }

    /**
     * Unlike buildHtml, this has no content check and no catch, so exceptions from reading or
     * building reach the caller.
     */
    public String buildHtmlFromFile(Context context, int newsType, File content) {
        String html = null;
        if (!needsResourceCopy(context) || verifyResources(context)) {
            if (TextUtils.isEmpty(templateContent)) {
                templateContent = DeviceUtils.readFile(context
                        , "", "");
            }
            html = HtmlTemplateUtils.buildHtmlFromFile(context, content, newsType
                    , "res", "static_night.css", "static_day.css", templateContent);
        }
        return html;
    }


    public void preload() {
        fetchResourceList();
    }

    /**
     * Posts the app log parameters to the CSS list URL and expects a body such as
     * {"data":["a.css","b.css"]}. That body becomes a two-item list, which is passed to
     * preloadResources with no callback.
     */
    private void fetchResourceList() {
        SimpleSubscriber<String> subscriber = new SimpleSubscriber<String>() {
            @Override
            public void onNext(String response) {
                parseResourceList(response);
            }

            public void parseResourceList(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsArray = jsonObject.getJSONArray("data");
                    List<String> resources = new ArrayList<>();
                    for (int i = 0; i < jsArray.length(); i++) {
                        String res = jsArray.getString(i);
                        resources.add(res);
                    }
                    preloadResources(resources, null);

                } catch (JSONException e) {
                    // A body that has no data array, or is not JSON at all, is printed and
                    // dropped, so nothing is preloaded.
                    e.printStackTrace();
                }
            }
        };

        ApiClient.create(ApiService.class)
                .postParamRequestAppLog(ApiUrls.allCssUrl, RequestParamBuilder.buildParam(appContext))
                .subscribeOn(TaskExecutor.scheduler())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(subscriber);
    }
}
