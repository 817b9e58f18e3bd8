/*
 * Fetches news detail HTML ahead of time and keeps it in a bounded in-memory list and in NewsCache
 * on disk. A caller fills the queue with setQueue and calls drainQueue, which takes items off the
 * front and starts downloads for those with no cached HTML, but only while fewer than two are
 * counted as in flight. Each finished download posts MSG_DOWNLOADED to a handler on the
 * BackgroundExecutor looper, which frees a slot and drains again. preloadHtml serves one page on
 * demand: it either hands back cached HTML or downloads it. Every download goes through fetchHtml,
 * which stores the result in both caches before the subscriber sees it.
 */
package com.cyralin.eastfirst.business.newsdetail.domain.helper.preload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.BackgroundExecutor;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.common.domain.model.BaseNewsInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.http.api.HttpSubscriber;
import com.cyralin.eastfirst.common.storage.local.news.NewsCache;

import rx.functions.Func1;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 缓存详情页信息到内存、本地
 *
 */
public class HtmlPreloader {
    private static HtmlPreloader instance;

    private static final int DRAIN_QUEUE = 0;
    private static final int MSG_DOWNLOADED = 1;
    /**
     * Cap on the in-memory list: once it holds this many entries, cacheNews drops the oldest.
     */
    private static final int MAX_CACHE = 30;
    /**
     * Used as its own lock by getCachedHtml and cacheNews, because downloads finish on io threads.
     */
    private final List<BaseNewsInfo> cachedNews = new ArrayList<>();

    /**
     * Counts downloads started by drainQueue that have not yet reported MSG_DOWNLOADED.
     */
    private int pendingCount = 0;
    Handler handler = new Handler(BackgroundExecutor.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOADED:
                    // A finished download frees one slot before the queue is drained again, so the
                    // next item can start.
                    pendingCount--;
                    obtainMessage(DRAIN_QUEUE).sendToTarget();
                    break;
                case DRAIN_QUEUE:
                    drainQueue();
                    break;
            }
        }
    };

    private Context context;
    private List<BaseNewsInfo> queue;

    private HtmlPreloader(Context context) {
        this.context = context;
        queue = new ArrayList<BaseNewsInfo>();
    }

    public static HtmlPreloader getInstance(Context context) {
        if (instance == null) {
            synchronized (HtmlPreloader.class) {
                if (instance == null) {
                    instance = new HtmlPreloader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 设置下载的队列
     */
    public void setQueue(List<BaseNewsInfo> newsInfos) {
        if (newsInfos != null && newsInfos.size() > 0) {
            queue.clear();
            queue.addAll(newsInfos);
        }
    }

    public void drainQueue() {
        if (queue != null && queue.size() > 0) {
            // Runs 2 minus pendingCount times: with one download in flight, one item is taken, and
            // with two, none. An item that is null or already cached uses up an iteration without
            // starting a download.
            for (int i = pendingCount; i < 2; i++) {
                if (queue.size() == 0) {
                    break;
                }
                final BaseNewsInfo news = queue.get(0);
                // Each item leaves the queue as soon as it is looked at, so a failed download is
                // not retried from here.
                queue.remove(0);

                if (news == null) {
                    continue;
                }

                if (TextUtils.isEmpty(getCachedHtml(news))) {
                    fetchHtml(news, new HttpSubscriber<String>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Logger.error("erro when download news:" + news.getUrl(), e);
                        }

                        @Override
                        protected void onFinish() {
                            // Runs after success and after an error, so every fetch frees its slot.
                            // Posting to the handler keeps pendingCount and queue changes on the
                            // background looper.
                            handler.sendEmptyMessage(MSG_DOWNLOADED);
                        }
                    });
                    // Counted only when a download actually starts, which matches the single
                    // MSG_DOWNLOADED sent from onFinish.
                    pendingCount++;
                }
            }
        }
    }

    /**
     * 已经下载过的详情页返回详情页信息，没有返回null
     */
    public String getCachedHtml(BaseNewsInfo news) {
        if (news == null) {
            return null;
        }

        // 先从内存找数据
        synchronized (cachedNews) {
            // Matches by BaseNewsInfo.equals and returns the first hit's HTML, which may itself be
            // null or empty.
            if (cachedNews != null && cachedNews.size() > 0) {
                for (int i = 0; i < cachedNews.size(); i ++) {
                    BaseNewsInfo news2 = cachedNews.get(i);
                    if (news2 != null && news2.equals(news)) {
                        return news2.getHtmldata();
                    }
                }
            }
        }

        // 专题新闻不从本地读取
        if (news.getIssptopic() == 1) {
            return null;
        }

        // 内存没有就去本地找
        return readLocalHtml(news.getUrl());
    }

    /**
     * 先从缓存读取，没有的话再下载并存储到本地和缓存
     */
    public void preloadHtml(final BaseNewsInfo news, final BaseRxSubscriber<String> subscriber) {
        // The cache check runs on an io thread because getCachedHtml may read from disk. onNext
        // comes before onCompleted, so html is already set when the choice is made.
        rx.Observable.just(news)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .subscribe(new Subscriber() {
                String html;

                @Override
                public void onCompleted() {
                    // A missing or empty cached page falls through to a network download with the
                    // same subscriber.
                    if (TextUtils.isEmpty(html)) {
                        fetchHtml(news, subscriber);
                    } else {
                        subscriber.load(html);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    subscriber.postError(e);
                }

                @Override
                public void onNext(Object o) {
                    resolveCache((BaseNewsInfo) o);
                }

                public void resolveCache(BaseNewsInfo o) {
                    html = getCachedHtml(news);
                }
            });
    }

    /**
     * 直接从服务器读取
     */
    private void fetchHtml(final BaseNewsInfo news, final BaseRxSubscriber<String> subscriber) {
        // The request and the map step run on io threads, so saving to memory and disk stays off
        // the main thread. Only the subscriber's own callbacks move to the main thread.
        ApiClient.create(ApiService.class)
                .fetchRawString(news.getUrl())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return saveHtml(s);
                    }

                    public String saveHtml(String html) {
                        news.setHtmldata(html.toString());
                        cacheNews(news);
                        storeHtml(news);

                        // handleData sees the HTML before the subscriber's other callbacks run,
                        // and its result is passed to setEnabled.
                        boolean canUseJsBridge = subscriber.handleData(html);
                        subscriber.setEnabled(canUseJsBridge);
                        return html;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private String readLocalHtml(String key) {
        return NewsCache.getInstance(context).get(key);
    }

    private void storeHtml(BaseNewsInfo news) {
        NewsCache.getInstance(context).save(news);
    }

    private void cacheNews(BaseNewsInfo news) {
        synchronized (cachedNews) {
            // First in, first out: with 30 entries, index 0, the earliest added, is removed before
            // the new entry is appended.
            if (cachedNews.size() >= MAX_CACHE) {
                cachedNews.remove(0);
            }
            cachedNews.add(news);
        }
    }

}
