/*
 * Runs a news search for a keyword and tags each returned news item with a type string derived
 * from that keyword. Along with the caller's filters, the request sends the app id, client type,
 * OS and app version, Android id, a stored qid and the logged-in account id. It runs on an io
 * thread, and the result reaches the subscriber on the main thread.
 */
package com.cyralin.eastfirst.business.search.request.helper;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.List;

/**
 * 新闻搜索数据拉取
 */

public class NewsSearchFetcher {


    public NewsSearchFetcher() {

    }

    /**
     * keyword must not be null because it is lowercased for the request. page, size and the filter
     * strings go to the server as given.
     */
    public void searchNews(final Context context,final String keyword,String userId,String catSearch, String tagSearch, String times, String page, String size, BaseRxSubscriber<NewsSearchInfo> subscriber){
        String url = ApiUrls.appSearchUrl;
        String appId = AppConfig.APP_ID;
        String cType = AppConfig.CLIENT_TYPE;
        String plat = "Android"+ DeviceUtils.getOsVersion();
        String currentVersion = DeviceUtils.getVersionName(context);
        String currentVersionCode = DeviceUtils.getVersionCode(context);
        String androidId = DeviceUtils.getAndroidId(context);
        // qid is null when nothing has been stored, and accid stays null when no user is logged
        // in.
        String qid = PreferenceUtils.getString(AppUtils.getContext(), "app_qid", (String) null);
        LoginInfo loginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
        String accid = null;
        if (loginInfo != null){
            accid = loginInfo.getAccid();
        }


        ApiClient.create(ApiService.class)
                .searchNews(url,keyword.toLowerCase(), userId,catSearch, tagSearch, times, page, size, appId, cType, plat, currentVersion, currentVersionCode,qid,androidId,accid)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<NewsSearchInfo, NewsSearchInfo>() {
                    @Override
                    public NewsSearchInfo call(NewsSearchInfo newsSearchInfo) {
                        // Runs on the io thread before delivery, and a null response or list is
                        // passed on unchanged. The type comes from the original keyword, not the
                        // lowercased one, so every item from one search gets the same value.
                        if (newsSearchInfo != null) {
                            List<NewsSearchInfo.NewsData> datas = newsSearchInfo.getNewsList();
                            if (datas != null){
                                for (NewsSearchInfo.NewsData d : datas) {
                                    d.setType(NumberUtils.toTypeString(keyword));
                                }
                            }
                        }
                        return newsSearchInfo;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
