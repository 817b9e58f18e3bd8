/*
 * Drives one channel's news feed. It requests pages from NewsStreamRepository, merges them into a
 * feed of at most 20 entries that is saved as a cache, and reports each result to a
 * NewsStreamView. Paging uses one of two schemes: cursor strings (stkey, lastcol, split words) for
 * columnType 1 channels other than "meinv", and endKey/newKey plus page number and offset counters
 * for all others. updatePageState resets or picks the counters before a request, and
 * applyPageState advances them after a non-empty response. Before a page reaches the view, pending
 * ads, a breakfast card and a hot-word card may be spliced into it. init must run before any load.
 */
package com.cyralin.eastfirst.business.newsstream.channel.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.feedad.sdk.loader.FeedAdLoader;
import com.feedad.sdk.loader.FeedAdLoaderImpl;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newdspad.DspAdManager;
import com.cyralin.eastfirst.business.newsbreakfirst.bean.NewsBreakfastInfo;
import com.cyralin.eastfirst.business.newsstream.channel.presenter.ChannelPresenter;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.newsstream.data.repository.NewsStreamRepository;
import com.cyralin.eastfirst.business.newsstream.view.ui.channel.NewsStreamView;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatisticsReporter;
import com.cyralin.eastfirst.common.domain.interactor.messaging.CloudKeyManager;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.HotKeyword;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.http.api.HttpSubscriber;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastnews.R;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsStreamPresenter implements ChannelPresenter {

    /**
     * Taken from the App singleton when the presenter is created, not from the view.
     */
    private Context context = App.getInstance().getContext();
    private NewsStreamRepository newsCache;
    /**
     * The merged feed that saveNewsCache persists. It is created in init and trimmed to 20 entries
     * after each non-empty response.
     */
    private List<NewsEntity> newsList;
    private boolean refreshing = false;
    /**
     * Server keys for the non-cursor scheme. updatePageState clears them to null on a refresh,
     * applyPageState replaces them from each response, and loadMoreNews sends them.
     */
    private String endKey = null;
    private String newKey = null;
    /**
     * Cursor values for columnType 1 channels other than "meinv". They are reset to empty on a
     * refresh, replaced by applyPageState, sent by loadNews and saved with the cache.
     */
    private String stkeyZixun = "";
    private String lastcolZixun = "";
    private String stkeyVideo = "";
    private String lastcolVideo = "";
    private String splitWords = "";
    /**
     * The page number and offset that loadMoreNews sends. updatePageState copies them from one of
     * the two counter pairs below.
     */
    private int pageNum = 1;
    private int pageOffset = 0;

    /**
     * The alt pair moves forward after refresh and load-more responses, and the saved pair moves
     * backward after prepend responses. Example: a reset gives alt (1, 0); a 15-item refresh makes
     * it (2, 15), so a following type 2 request sends page 2, offset 15.
     */
    private int altPageOffset = 0;
    private int savedPageOffset = 0;
    private int savedPageNum = 0;
    private int altPageNum = 0;

    private FeedAdLoader adLoader;
    private AdModel adModel;
    /**
     * Ads waiting for the next page. AdInfoSubscriber fills it, and insertAds and loadAds empty
     * it.
     */
    private List<NewsEntity> adList;
    private DspAdManager dspAdHelper;
    /**
     * Each field is set only when its own response carries data, and each is read while a refresh
     * page is built.
     */
    private NewsBreakfastInfo breakfastInfo;
    private HotKeyword hotKeyword;

    private TitleInfo titleInfo;


    private NewsStreamView view;

    /**
     * Stores only the view and channel; init creates everything the load methods use.
     */
    public NewsStreamPresenter(NewsStreamView view, TitleInfo titleInfo) {
        this.view = view;
        this.titleInfo = titleInfo;
    }

    @Override
    public void init() {
        // Calling init again starts an empty feed and an empty set of pending ads.
        adLoader = new FeedAdLoaderImpl(context);
        newsList = new ArrayList<>();
        newsCache = new NewsStreamRepository();
        adModel = new AdModel(context);
        adList = new ArrayList<>();
        dspAdHelper = DspAdManager.getInstance(context);
    }


    /**
     * On a mobile network, entries whose videonews flag is "1" are removed from the given list in
     * place, and the same list is returned. Other network types remove nothing. Null or empty
     * input returns null. Example: three items with the second flagged, on mobile, leave two.
     */
    public List<NewsEntity> filterVideoNews(List<NewsEntity> data) {
        if (data == null || data.size() == 0) {
            return null;
        }
        List<NewsEntity> videos = new ArrayList<>();
        int netType = NetworkUtils.getNetworkType(context);
        if (netType == NetworkUtils.NETWORK_MOBILE) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                if ("1".equals(data.get(i).getVideonews())) {
                    videos.add(data.get(i));
                }
            }
        }
        data.removeAll(videos);
        return data;
    }


    public String getEndKey() {
        return this.endKey;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    /**
     * Drops pending ads, then asks the ad model for list ads for this channel type when the
     * "profit_ori_xxl" preference is true; AdInfoSubscriber receives the results. A non-null flag
     * is replaced by the current page number before it is sent.
     */
    public void loadAds(String flag) {

        if (adList != null) {
            adList.clear();
        }

        if (flag != null) {
            flag = "" + pageNum;
        }

        if (PreferenceUtils.get(context, "profit_ori_xxl", false)) {
            adModel.getAdFromServer("list", titleInfo.getType(), null, flag, new AdInfoSubscriber());
        }
        // The feed ad loader preloads whether or not server ads were requested.
        adLoader.preloadAds();
    }


    /**
     * Call before a request. For cursor channels, only requestType 0 changes state: it clears the
     * cursors and sets pageNum to 0. For other channels, 0 resets every key and counter, 1 selects
     * the saved pair and 2 selects the alt pair. Any other value leaves the state as it is.
     */
    public void updatePageState(int columnType, int requestType) {
        if (columnType == 1 && !"meinv".equals(titleInfo.getType())) {//只有不是美女的资讯要更新stkey等变量
            if (requestType == 0) {
                this.stkeyZixun = "";
                this.lastcolZixun = "";
                this.stkeyVideo = "";
                this.lastcolVideo = "";
                this.splitWords = "";
                this.pageNum = 0;
            }
        } else {
            if (requestType == 0) {
                this.endKey = null;
                this.newKey = null;
                this.savedPageOffset = 0;
                this.altPageOffset = 0;
                this.savedPageNum = -1;
                this.altPageNum = 1;
                this.pageOffset = 0;
                this.pageNum = 1;
            } else if (requestType == 1) {
                this.pageNum = savedPageNum;
                this.pageOffset = savedPageOffset;
            } else if (requestType == 2) {
                this.pageNum = altPageNum;
                this.pageOffset = altPageOffset;
            }
        }
    }

    /**
     * Cursor request: sends the channel name, the five cursor values and the maintype, using empty
     * when maintype is null. NewsLoadSubscriber applies the response using the column type and
     * load mode.
     */
    public void loadNews(int loadType) {
        String newsType = titleInfo.getName();
        String hotOrNew = titleInfo.getMaintype() == null ? "" : titleInfo.getMaintype();
        int requestType = titleInfo.getColumntype();
        NewsLoadSubscriber subscriber = new NewsLoadSubscriber(requestType, loadType);
        newsCache.fetchNewsList(context, subscriber, newsType, stkeyZixun, lastcolZixun, stkeyVideo, lastcolVideo, splitWords,
                hotOrNew);
    }

    /**
     * Key and page request that uses endKey, newKey, pageNum, pageOffset and the channel type.
     * NewsLoadWithRetrySubscriber handles the result and may repeat the request once.
     */
    public void loadMoreNews(int loadType) {
        NewsLoadWithRetrySubscriber subscriber = new NewsLoadWithRetrySubscriber(titleInfo.getColumntype(), loadType);
        newsCache.fetchLocalNews(context, subscriber, endKey, newKey, "" + pageNum, "" + pageOffset, titleInfo.getType());
    }

    /**
     * 保存本地新闻缓存
     */
    public void saveNewsCache() {
        // An empty or uninitialized feed writes nothing.
        if (newsList == null || newsList.size() == 0) {
            return;
        }
        // The record is stored under "newsinfo" and keyed by channel type, the same key
        // loadCachedNews reads. It holds the cursors and keys but not the page counters.
        String key = titleInfo.getType();
        InformationEntity information = new InformationEntity();
        information.setData(newsList);
        information.setEndkey(endKey);
        information.setNewkey(newKey);
        information.setStkey_zixun(stkeyZixun);
        information.setLastcol_zixun(lastcolZixun);
        information.setStkey_video(stkeyVideo);
        information.setLastcol_video(lastcolVideo);
        information.setSplitwordsarr(splitWords);
        newsCache.saveCachedInformation(context, "newsinfo", key, information);
    }

    /**
     * Repeats the key and page request with the current state into the given subscriber. It does
     * so only when CloudKeyManager returns a non-empty cloud key; otherwise nothing is sent.
     */
    private void loadInformation(BaseRxSubscriber<InformationEntity> subscriber) {
        String cloudKey = CloudKeyManager.getInstance().getCloudKey();
        if (!TextUtils.isEmpty(cloudKey)) {
            String key = titleInfo.getType();
            newsCache.fetchLocalNews(context, subscriber, endKey, newKey, "" + pageNum, "" + pageOffset, key);
        }
    }

    /**
     * Reads the cached record for this channel on an io thread and hands it to
     * view.onInformationLoaded on the main thread, along with isRefresh. Errors are only logged,
     * and the view gets no call.
     */
    public void loadCachedNews(final boolean isRefresh) {
        rx.Observable.just(isRefresh)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    // Carries the record from onNext on the io thread to onCompleted on the main
                    // thread.
                    InformationEntity information;

                    @Override
                    public void onCompleted() {
                        view.onInformationLoaded(isRefresh, information);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logError(e);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        String key = titleInfo.getType();
                        information = newsCache.loadCachedInformation(context, "newsinfo", key);
                    }
                });
    }

    /**
     * Reports an ad event such as "show" with the channel name, the ad's urls, its page number and
     * its index. adStatCallback discards the reply.
     */
    public void postAdStatistic(String type, NewsEntity news) {
        adModel.postStatistToServer(type, titleInfo.getName(), news.getUrl(), news.getAdv_id(), news.getAccurateurl(), "list", news.getAdInPageNum() + "", news.getAdidx() + "", adStatCallback);
    }

    /**
     * Each ad's adidx is its position in the page before any ads go in, and j shifts it by the
     * number of ads already inserted. Example: in a page of 10, ads at idx 2 and 5 land at
     * positions 2 and 6. Ads whose idx is at least the original size are dropped. Pending ads are
     * cleared afterwards, so each batch is placed once.
     */
    public void insertAds(List<NewsEntity> realNewsList) {
        if (adList == null || adList.size() == 0) {
            return;
        }
        NewsEntity ad;

        int size = realNewsList.size();
        int j = 0;
        for (int i = 0; i < adList.size(); i++) {
            ad = adList.get(i);
            int index = ad.getAdidx();
            if (index < size) {
                ad.setAdInPageNum(pageNum);
                realNewsList.add(index + j, ad);
                postAdStatistic("show", ad);
                j++;
            }
        }

        if (adList != null) {
            adList.clear();
        }
    }

    /**
     * Puts the breakfast card at the top at most once per day key for a given breakfast id. Ids
     * already shown are kept slash-joined under "news_breakfast" plus the day key. Example: stored
     * "a/b" with id "c" inserts the card and stores "a/b/c"; id "b" inserts nothing. Only the
     * first data entry's id is compared.
     */
    private void insertBreakfast(List<NewsEntity> realNewsList) {

        if (realNewsList == null || realNewsList.size() == 0 || breakfastInfo == null) {
            return;
        }

        boolean isNew = true;
        String seenIds = PreferenceUtils.get(context, "news_breakfast" + TimeUtils.getDayKey(), "");
        if (!TextUtils.isEmpty(seenIds)) {
            String[] ids = seenIds.split("/");
            for (String id : ids) {
                if (id.equals(breakfastInfo.getData().get(0).getId())) {
                    isNew = false;
                    break;
                }
            }
        }

        if (isNew) {

            NewsEntity news = new NewsEntity();
            // A placeholder entry that the view can pick out by its "news_breakfast" key.
            news.setOtherObjectKey("news_breakfast");
            news.setOtherObject(breakfastInfo);

            realNewsList.add(0, news);
            String newSeenIds = "";
            if (TextUtils.isEmpty(seenIds)) {
                newSeenIds = breakfastInfo.getData().get(0).getId();
            } else {
                newSeenIds = seenIds + "/" + breakfastInfo.getData().get(0).getId();
            }
            PreferenceUtils.put(context, "news_breakfast" + TimeUtils.getDayKey(), newSeenIds);
        }

    }


    /**
     * Fetches hot keywords asynchronously and keeps them only when the ret list is non-empty. A
     * failure keeps whatever value was there before.
     */
    public void loadHotKeyword() {
        String url = ApiUrls.hotWordsUrl;
        ApiClient.createService(ApiService.class).getHotKeyword(url).enqueue(new Callback<HotKeyword>() {
            @Override
            public void onResponse(Call<HotKeyword> call, Response<HotKeyword> response) {
                if (response != null && response.body() != null) {
                    HotKeyword hotKeyword = response.body();
                    if (hotKeyword.getRet() != null && hotKeyword.getRet().size() != 0) {
                        // Qualified because the local variable hides the field.
                        NewsStreamPresenter.this.hotKeyword = hotKeyword;
                    }
                }
            }

            @Override
            public void onFailure(Call<HotKeyword> call, Throwable t) {

            }
        });
    }

    /**
     * Places the hot-word card at index 15, and only when the page has at least 15 entries. With
     * exactly 15 the card goes last.
     */
    private void insertHotWord(List<NewsEntity> realNewsList) {
        if (realNewsList == null || realNewsList.size() == 0) {
            return;
        }

        if (hotKeyword == null) {
            return;
        }
        if (realNewsList.size() >= 15) {
            NewsEntity news = new NewsEntity();
            news.setOtherObject(hotKeyword);
            news.setOtherObjectKey("hot_word");
            realNewsList.add(15, news);
        }

    }

    /**
     * handleData keeps the response, and onCompleted copies its ads into adList only when there
     * are some, so an empty reply leaves adList untouched.
     */
    class AdInfoSubscriber extends HttpSubscriber {
        InformationEntity information;

        @Override
        public boolean handleData(Object object) {
            InformationEntity hasad = (InformationEntity) object;
            return storeInfo(hasad);
        }

        public boolean storeInfo(InformationEntity object) {
            information = object;
            return true;
        }

        @Override
        public void onCompleted() {


            if (information != null) {
                List<NewsEntity> ads = information.getData();

                if (ads != null && ads.size() > 0) {

                    adList.clear();
                    adList.addAll(ads);
                }
            }
        }

    }


    /**
     * Applies one cursor response. Its newsList is the page from the response, separate from the
     * presenter's merged feed.
     */
    class NewsLoadSubscriber extends BaseRxSubscriber {

        List<NewsEntity> newsList;
        private int columnType, loadMode;
        private long retryCount;

        public NewsLoadSubscriber(int columnType, int loadMode) {
            this.columnType = columnType;
            this.loadMode = loadMode;
            retryCount = 0;
        }

        @Override
        public boolean handleData(Object object) {
            InformationEntity has = (InformationEntity) object;
            return handleResult(has);
        }

        public boolean handleResult(InformationEntity has) {
            this.newsList = has.getData();

            // The first empty response with stat "0" is answered with false and not applied.
            // retryCount limits this to one, so a second such response falls through.
            if ("0".equals(has.getStat()) && (newsList == null || newsList.size() == 0) && retryCount < 1) {
                retryCount++;
                return false;
            }
            long validTime = System.currentTimeMillis();//结束或者重试一次之后重置
            // Records when the last load finished, under the channel type plus "validTime".
            PreferenceUtils.put(context, titleInfo.getType() + "validTime", validTime);

            if (newsList == null || newsList.size() <= 0) {
                return true;
            }

            // Counters advance only for non-empty pages.
            NewsStreamPresenter.this.applyPageState(has, columnType, loadMode);

            // Mode 1 adds new items at the front of the feed, mode 0 replaces the feed, and mode 2
            // leaves the stored feed unchanged.
            if (loadMode == 1) {
                NewsStreamPresenter.this.newsList.addAll(0, newsList);
            } else if (loadMode == 0) {
                NewsStreamPresenter.this.newsList.clear();
                NewsStreamPresenter.this.newsList.addAll(newsList);
            }

            // Keeps the first 20. Example: 10 items prepended to 15 cached ones give 25, so the 10
            // new and the 10 newest old items stay.
            if (NewsStreamPresenter.this.newsList.size() > 20) {
                List<NewsEntity> newDatas = new ArrayList<>();
                for (int i = 0; i < 20; i++) {
                    newDatas.add(NewsStreamPresenter.this.newsList.get(i));
                }

                NewsStreamPresenter.this.newsList.clear();
                NewsStreamPresenter.this.newsList.addAll(newDatas);
            }

            // Saving happens before insertAds, which changes only the response page, so the cache
            // holds no server ads.
            NewsStreamPresenter.this.saveNewsCache();

            NewsStreamPresenter.this.insertAds(newsList);


            BaiDuAdStatisticsInfo info = new BaiDuAdStatisticsInfo();
            info.setPgtype("list");
            info.setNewstype(titleInfo.getType());
            info.setUrl("null");
            info.setPosition(BaseApplication.channelName);
            info.setAdpgnum(pageNum + "");
            // For cursor channels in mode 2, pageNum has already been advanced by applyPageState
            // here.
            adLoader.attachAds(newsList, loadMode == 0, info);
            return true;
        }

        /**
         * An empty page triggers the mode's empty callback and stops there. Otherwise the mode's
         * callback runs, then replaceNews; a mode outside 0 to 2 gets only replaceNews.
         */
        @Override
        public void onCompleted() {
            if (newsList == null || newsList.size() <= 0) {
                if (loadMode == 1) {
                    view.onNoNews();
                } else if (loadMode == 0) {
                    view.onRefreshError();
                } else if (loadMode == 2) {
                    view.onLoadMoreEnd();
                }
                return;
            }
            if (loadMode == 1) {
                view.onNewsUpdated(newsList);
            } else if (loadMode == 0) {
                view.mergeRefresh(newsList);
            } else if (loadMode == 2) {
                view.onNewsLoaded(newsList);
            }

            view.replaceNews(newsList);


        }

        /**
         * Maps each load mode to its own failure callback on the view.
         */
        @Override
        public void onError(Throwable e) {
            Logger.debug("@@@@" + e.toString());
            if (loadMode == 1) {
                view.onNetError();
            } else if (loadMode == 0) {
                view.onLoadError();
            } else if (loadMode == 2) {
                view.onLoadMoreFail();
            }
        }
    }

    /**
     * Like NewsLoadSubscriber, but it repeats the request itself, skips ads for "meinv", adds
     * breakfast and hot-word cards on a refresh, and posts load statistics.
     */
    class NewsLoadWithRetrySubscriber extends BaseRxSubscriber {
        final int columnType;
        final int loadMode;
        long retryCount = 0;
        List<NewsEntity> newsList;

        NewsLoadWithRetrySubscriber(int columnType, int loadMode) {
            this.columnType = columnType;
            this.loadMode = loadMode;
        }

        @Override
        public boolean handleData(Object object) {
            InformationEntity has = (InformationEntity) object;
            return handleResult(has);
        }

        public boolean handleResult(InformationEntity has) {
            this.newsList = has.getData();

            // The same subscriber is passed to loadInformation, so a second response comes back
            // here with retryCount 1 and is processed. With an empty cloud key, no second request
            // is made.
            if ("0".equals(has.getStat()) && (newsList == null || newsList.size() == 0) && retryCount < 1) {//重试一次
                loadInformation(this);
                retryCount++;
                this.setEnabled(false);
                return false;
            }
            this.setEnabled(true);
            long validTime = System.currentTimeMillis();//结束或者重试一次之后重置
            PreferenceUtils.put(context, titleInfo.getType() + "validTime", validTime);

            if (newsList == null || newsList.size() <= 0) {
                return true;
            }

            NewsStreamPresenter.this.applyPageState(has, columnType, loadMode);

            if (loadMode == 1) {
                NewsStreamPresenter.this.newsList.addAll(0, newsList);
            } else if (loadMode == 0) {
                NewsStreamPresenter.this.newsList.clear();
                NewsStreamPresenter.this.newsList.addAll(newsList);
            }

            if (NewsStreamPresenter.this.newsList.size() > 20) {
                List<NewsEntity> newDatas = new ArrayList<>();
                for (int i = 0; i < 20; i++) {
                    newDatas.add(NewsStreamPresenter.this.newsList.get(i));
                }

                NewsStreamPresenter.this.newsList.clear();
                NewsStreamPresenter.this.newsList.addAll(newDatas);
            }

            NewsStreamPresenter.this.saveNewsCache();

            // The "meinv" channel gets neither server ads nor attached feed ads.
            if (!"meinv".equals(titleInfo.getType())) {
                NewsStreamPresenter.this.insertAds(newsList);
                BaiDuAdStatisticsInfo info = new BaiDuAdStatisticsInfo();
                info.setPgtype("list");
                info.setNewstype(titleInfo.getType());
                info.setUrl("null");
                info.setPosition(BaseApplication.channelName);
                info.setAdpgnum(pageNum + "");
                adLoader.attachAds(newsList, loadMode == 0, info);
            }

            // The breakfast card needs four conditions: review mode off, the "sound_news"
            // preference on, the channel named by channel_name_toutiao, and a refresh.
            if (!AppConfig.isReviewMode()) {

                if (PreferenceUtils.get(context, "sound_news", false)) {
                    if (context.getResources().getString(R.string.channel_name_toutiao).equals(titleInfo.getName())) {
                        if (loadMode == 0) {
                            insertBreakfast(newsList);
                        }
                    }
                }
            }
            // The hot-word card goes in after the ads and the breakfast card, so index 15 counts
            // those cards too.
            if (loadMode == 0) {
                if (context.getResources().getString(R.string.channel_name_toutiao).equals(titleInfo.getName()) ||
                        context.getResources().getString(R.string.channel_name_gundong).equals(titleInfo.getName())) {
                    insertHotWord(newsList);
                }
            }

            return true;
        }

        @Override
        public void onCompleted() {
            if (newsList == null || newsList.isEmpty()) {
                if (loadMode == 1) {
                    view.onNoNews();
                } else if (loadMode == 0) {
                    view.onRefreshError();
                } else if (loadMode == 2) {
                    view.onLoadMoreEnd();
                }
                return;
            }
            if (loadMode == 1) {
                view.onNewsUpdated(newsList);
            } else if (loadMode == 0) {
                view.mergeRefresh(newsList);
            } else if (loadMode == 2) {
                view.onNewsLoaded(newsList);
            }
            view.replaceNews(newsList);

            // The reported size includes any inserted ads and cards.
            StatisticsReporter.postStatistics("GET_NEWS_INFO", "success", "load size:" + newsList.size());
        }

        @Override
        public void onError(Throwable e) {
            Logger.debug("@@@@" + e.toString());
            if (loadMode == 1) {
                view.onNetError();
            } else if (loadMode == 0) {
                view.onLoadError();
            } else if (loadMode == 2) {
                view.onLoadMoreFail();
            }

            StatisticsReporter.postStatistics("GET_NEWS_INFO", "fail", e.toString());
        }
    }

    /**
     * Both the success and failure replies to ad statistics are ignored.
     */
    private Callback<SimpleHttpResposeEntity> adStatCallback = new Callback<SimpleHttpResposeEntity>() {

        @Override
        public void onResponse(Call<SimpleHttpResposeEntity> call,
                               Response<SimpleHttpResposeEntity> response) {

        }

        @Override
        public void onFailure(Call<SimpleHttpResposeEntity> call,
                              Throwable t) {

        }


    };


    /**
     * For cursor channels, the five cursors come from the response, and pageNum counts load-more
     * pages from 0 after a refresh. For other channels, the keys come from the response and the
     * counters shift by the page size, forward for modes 0 and 2 and backward for mode 1.
     */
    private void applyPageState(InformationEntity information, int columnType, int loadType) {
        if (columnType == 1 && !"meinv".equals(titleInfo.getType())) {//只有不是美女的资讯要更新stkey等变量
            stkeyZixun = information.getStkey_zixun();
            lastcolZixun = information.getLastcol_zixun();
            stkeyVideo = information.getStkey_video();
            lastcolVideo = information.getLastcol_video();
            splitWords = information.getSplitwordsarr();
            if (loadType == 2) {
                pageNum += 1;
            }
        } else {
            // Both callers check for a non-empty page first, so newData is never null here.
            List<NewsEntity> newData = information.getData();
            endKey = information.getEndkey();
            newKey = information.getNewkey();
            if (loadType == 0 || loadType == 2) {
                altPageOffset += newData.size();
                altPageNum += 1;
            } else if (loadType == 1) {
                savedPageNum -= 1;
                savedPageOffset -= newData.size();
            }
        }
    }


    /**
     * Removes downloadable entries when not on Wi-Fi, then replaces the pending ads only if some
     * remain.
     */
    private Callback<InformationEntity> informationCallback = new Callback<InformationEntity>() {
        @Override
        public void onResponse(Call<InformationEntity> call, Response<InformationEntity> response) {
            InformationEntity informationEntity = response.body();
            if (informationEntity != null) {
                List<NewsEntity> ads = informationEntity.getData();
                removeDownloaded(ads);

                if (ads == null || ads.size() <= 0) {
                    return;
                }

                adList.clear();
                adList.addAll(ads);
            }
        }

        @Override
        public void onFailure(Call<InformationEntity> call, Throwable t) {
            t.printStackTrace();
        }
    };

    /**
     * 网络类型不是1时,去除isdownload为1的条目
     */
    private void removeDownloaded(List<NewsEntity> newsList) {
        // Returns early on Wi-Fi; on every other network type, entries with isdownload "1" are
        // removed.
        if (newsList == null || NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_WIFI) {
            return;
        }

        // Walks backwards so a removal does not shift entries not yet visited.
        for (int i = newsList.size() - 1; i >= 0; i--) {
            NewsEntity newsEntity = newsList.get(i);
            if ("1".equals(newsEntity.getIsdownload())) {
                newsList.remove(i);
            }
        }
    }

    /**
     * Keeps the breakfast info only when status is true and data is non-empty. That guarantees the
     * get(0) calls in insertBreakfast have an entry.
     */
    public Callback<NewsBreakfastInfo> breakfastCallback = new Callback<NewsBreakfastInfo>() {

        @Override
        public void onResponse(Call<NewsBreakfastInfo> call,
                               Response<NewsBreakfastInfo> response) {
            if (response != null && response.body() != null) {
                NewsBreakfastInfo breakfast = response.body();
                if (breakfast.isStatus() && breakfast.getData() != null && breakfast.getData().size() > 0) {
                    breakfastInfo = breakfast;
                }
            }
        }

        @Override
        public void onFailure(Call<NewsBreakfastInfo> call,
                              Throwable t) {

        }
    };
}
