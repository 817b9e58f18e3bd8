/*
 * Fetches one page of a subscribed channel's news through ApiService.loadCategoryNews and hands
 * the converted result to a CommentCallback. request() builds the call from the constructor's
 * fields plus the device IMEI, and each reply goes to deliver(). deliver() uses the type string to
 * choose between a picture list and a search-style list. Any failure in the stream is reported as
 * a network error.
 */
package com.cyralin.eastfirst.business.subscribe.logic.cache;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.domain.model.BeautyInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已有频道（订阅目录）的分页新闻：按 startkey/newkey/页码 拉取一页。
 * 结果交给 callback.OnSucess：“美女”频道为 List&lt;BeautyInfo&gt;，其余为 NewsSearchInfo；
 * 失败时 onError(errorCode)（6 为没有数据），无网络时 onNotWorkError()。
 */
public class SubscribeListApi {

    public static final String SUBSCRIBE_NEWS_URL = "http://" + AppConfig.apiHost + "/subscribe/news";

    /**
     * Every request parameter is fixed at construction, so calling request() again asks for the
     * same page with the same keys.
     */
    private final Context context;
    private final String startKey;
    private final String newKey;
    private final String pageNum;
    private final String count;
    private final String type;
    private final CommentCallback callback;

    public SubscribeListApi(Context context, String startKey, String newKey, String pageNum, String count,
                            String type, CommentCallback callback) {
        this.context = context;
        this.startKey = startKey;
        this.newKey = newKey;
        this.pageNum = pageNum;
        this.count = count;
        this.type = type;
        this.callback = callback;
    }

    /**
     * The Subscription returned by subscribe is not kept, so nothing here can cancel the call once
     * it has started.
     */
    public void request() {
        // The HTTP call runs on an io thread, and every callback, success or failure, is made on
        // the Android main thread.
        ApiClient.create(ApiService.class)
                .loadCategoryNews(SUBSCRIBE_NEWS_URL, type, count, startKey, newKey, pageNum,
                        DeviceUtils.getImei(context))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<InformationEntity>() {
                    @Override
                    public void onNext(InformationEntity entity) {
                        deliver(entity);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every Throwable that reaches this subscriber becomes onNotWorkError();
                        // with a null callback the failure is dropped without notice.
                        if (callback != null) {
                            callback.onNotWorkError();
                        }
                    }
                });
    }

    private void deliver(InformationEntity entity) {
        if (callback == null) {
            return;
        }
        // A null reply and a reply whose data is null or empty both end as onError(6), the no-data
        // code.
        List<NewsEntity> news = entity == null ? null : entity.getData();
        if (news == null || news.isEmpty()) {
            callback.onError(6);
            return;
        }
        // Only the exact key "meinv" takes the picture branch. That branch keeps just the type and
        // thumbnail of each item.
        if ("meinv".equals(type)) {
            List<BeautyInfo> list = new ArrayList<>();
            for (NewsEntity item : news) {
                BeautyInfo info = new BeautyInfo();
                info.setType(item.getType());
                info.setMiniimg(item.getMiniimg());
                list.add(info);
            }
            callback.OnSucess(list);
            return;
        }
        // Each item becomes a NewsData with an empty third field and with 0 and null in the two
        // slots after the image.
        List<NewsSearchInfo.NewsData> data = new ArrayList<>();
        for (NewsEntity item : news) {
            NewsSearchInfo.NewsData newsData = new NewsSearchInfo.NewsData(item.getUrl(), item.getTopic(), "",
                    item.getSource(), item.getDate(), item.getMiniimg(), 0, null, item.getPreload());
            // Every row carries the channel type and the endkey and newkey of this whole reply, so
            // all rows of one page hold the same keys.
            newsData.setType(type);
            newsData.setEndKey(entity.getEndkey());
            newsData.setNewsKey(entity.getNewkey());
            data.add(newsData);
        }
        // The wrapper also carries the split words and separate start keys and last columns for
        // the zixun and video streams; its second argument is always null.
        callback.OnSucess(new NewsSearchInfo(entity.getSplitwordsarr(), null, entity.getStkey_zixun(),
                entity.getLastcol_zixun(), entity.getStkey_video(), entity.getLastcol_video(), data));
    }
}
