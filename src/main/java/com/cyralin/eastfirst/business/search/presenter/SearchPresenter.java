/*
 * Drives the search screen: it loads and stores recent keywords, fetches hot keywords and
 * subscription catalogs, and runs paged news searches whose results go to the view. Each request
 * gets its own subscriber, and that subscriber reports back through SearchContract.View. Paging
 * state (two stkey/lastcol cursor pairs, split words and source) lives in presenter fields: a new
 * search clears it, setSearchParams stores each response's cursors, and a load-more sends the
 * stored values. loadHistory must run before search, clearHistory or saveHistory, because it
 * creates historyKeys. In mode 0, loadChannels must run before a first-page result arrives,
 * because the result handler walks channelList.
 */
package com.cyralin.eastfirst.business.search.presenter;

import android.content.Context;
import android.util.Log;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.BackgroundExecutor;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.PreloadController;
import com.cyralin.eastfirst.business.search.data.HotkeyWordsInfo;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.search.request.helper.HotKeyFetcher;
import com.cyralin.eastfirst.business.search.request.helper.NewsSearchFetcher;
import com.cyralin.eastfirst.business.search.request.helper.SubscribeRepository;
import com.cyralin.eastfirst.business.search.contract.SearchContract;
import com.cyralin.eastfirst.business.search.view.newssearch.NewsSearchView;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter implements SearchContract.Presenter {
    /**
     * Starts as "", so the first search with any non-empty word counts as a keyword change in
     * search.
     */
    public String keyword = "";
    /**
     * Most recent first and at most 6 entries after search trims it; null until loadHistory runs.
     */
    public List<String> historyKeys;
    /**
     * Each new SearchSubscriber copies this value in its field initializer, so a later search does
     * not change how a response already in flight is handled.
     */
    boolean isLoadMore;

    private Context context;
    /**
     * Mode 0 turns on history reading and writing and the first-page subscribe checks; any other
     * value skips them.
     */
    private int mode;
    private SearchContract.View view;

    /**
     * An empty cursor requests the first page; resetSearchParams restores all of them to "".
     */
    private String zixunStkey = "";
    private String zixunLastcol = "";
    private String videoStkey = "";
    private String videoLastcol = "";
    private String splitWordsArr = "";
    private boolean isSearching = false;
    private String searchSource = "";
    private NewsSearchInfo searchInfo;
    private List<TitleInfo> channelList;
    private List<TitleInfo> subscribedChannels;
    private PreloadController<NewsSearchInfo.NewsData> newsListHelper;
    private List<String> resultKeys;

    /**
     * handleSearchResult sets this field to false on each response, while its checks read and
     * write SearchSubscriber's own canSubscribe of the same name.
     */
    boolean canSubscribe = false;
    /**
     * Result handling is skipped while this is false; search sets it after starting a request.
     */
    public boolean hasSearched = false;

    public SearchPresenter(SearchContract.View view, int mode) {
        this.context = App.getInstance().getContext();
        this.view = view;
        this.mode = mode;
    }

    /**
     * The cached object is cast to List<String> unchecked; a read failure is only printed, and the
     * list falls back to empty below.
     */
    public void loadHistory() {
        if(mode == 0){
            try {
                historyKeys = (List<String>) CacheWriter.readObject(context, "type_open_app", "data", "searchKeys");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null both when mode is not 0 and when the cache read failed or returned nothing.
        if(historyKeys==null){
            historyKeys = new ArrayList<>();
        }
        resultKeys = new ArrayList<>();
        // Starts a catalog load on every call; CatalogSubscriber shows the result when the stream
        // completes.
        new SubscribeRepository<List<SubscribtCatalogInfo>>().loadSubscribe(context,0,new CatalogSubscriber());
    }

    public List<String> getHistoryKeys() {
        return historyKeys;
    }

    /**
     * 清空历史
     */
    public void clearHistory() {
        //页面统计埋点
        ClickLog.report("19", null);
        // The list is cleared first so that saveHistory writes the empty list to the cache.
        historyKeys.clear();
        saveHistory();
    }

    public void loadHotkeys() {
        new HotKeyFetcher().fetchHotkeys(new HotkeySubscriber());
    }

    class HotkeySubscriber extends BaseRxSubscriber<HotkeyWordsInfo> {

        @Override
        public boolean handleData(HotkeyWordsInfo value) {
            return filterHotkeys(value);
        }

        public boolean filterHotkeys(HotkeyWordsInfo result) {
            return false;
        }

        @Override
        public void onNext(HotkeyWordsInfo result) {
            handleHotkeys(result);
        }

        /**
         * Calls the base onNext first, then gives the ret list to the view.
         */
        public void handleHotkeys(HotkeyWordsInfo result) {
            super.onNext(result);
            view.showHotkeys(result.getRet());
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            view.showHotkeysError();
        }
    }

    /**
     * Worked example with history [a,b,c,d,e,f]: searching c removes it and reinserts it in front
     * as [c,a,b,d,e,f], with no trim. Searching g gives [g,a,b,c,d,e,f], and the last entry f is
     * dropped, leaving 6.
     */
    public void search(boolean isLoadMore,String keyword) {
        this.isLoadMore = isLoadMore;
        if (!isLoadMore) {
            if (mode == 0) {
                if(historyKeys.contains(keyword)){
                    historyKeys.remove(keyword);
                }
                historyKeys.add(0, keyword);
                if (historyKeys.size() > 6) {
                    historyKeys.remove(historyKeys.size() - 1);
                }
                saveHistory();
            }
        }
        isSearching = false;
        // A different keyword drops the stored split words, even on load-more; the cursors are
        // cleared only for a fresh search on the next line.
        if (!this.keyword.equals(keyword)) {
            this.keyword = keyword;
            splitWordsArr = "";
        }
        // A new search sends empty cursors, while a load-more sends those stored from the previous
        // response.
        if (!isLoadMore) resetSearchParams();
        // The subscriber is created after isLoadMore is set above, so it captures this request's
        // value.
        new NewsSearchFetcher().searchNews(App.getInstance().getContext(), keyword, zixunStkey, zixunLastcol,
                videoStkey, videoLastcol, splitWordsArr, searchSource,new SearchSubscriber());
        hasSearched = true;
    }

    private void resetSearchParams() {
        zixunStkey = "";
        zixunLastcol = "";
        videoStkey = "";
        videoLastcol = "";
        splitWordsArr = "";
        searchSource = "";
    }

    /**
     * searchSource is left as it is, so it keeps the "" set by resetSearchParams.
     */
    public void setSearchParams(String word, String zixunStKey, String zixunLastCol, String videoStKey, String videoLastCol, String splitWordsarr) {
        this.keyword = word;
        this.zixunStkey = zixunStKey;
        this.zixunLastcol = zixunLastCol;
        this.videoStkey = videoStKey;
        this.videoLastcol = videoLastCol;
        this.splitWordsArr = splitWordsarr;
    }

    class SearchSubscriber extends BaseRxSubscriber<NewsSearchInfo> {
        boolean loadMore = isLoadMore;
        /**
         * Starts true for each request; the first-page checks can only turn it off, and a
         * lucky-word match turns it back on.
         */
        boolean canSubscribe = true;

        @Override
        public boolean handleData(NewsSearchInfo value) {
            return filterSearchResult(value);
        }

        public boolean filterSearchResult(NewsSearchInfo result) {
            return false;
        }

        @Override
        public void onNext(NewsSearchInfo result) {
            handleSearchResult(result);
        }

        public void handleSearchResult(NewsSearchInfo result) {
            super.onNext(result);
            // An empty news list makes get(0) throw IndexOutOfBoundsException, which is the one
            // error type onError reports to the view.
            Logger.debug("searchInfo :" + result.getNewsList().get(0).getTitle());
            SearchPresenter.this.canSubscribe = false;
            // Responses that arrive before any search has run are ignored.
            if (hasSearched) {
                searchInfo = result;
                // Load-more pages go to the view as they are, without the checks or header row
                // below, after keeping their cursors for the next page.
                if (loadMore) {
                    // Stores this page's cursors so the next load-more continues from here.
                    setSearchParams(keyword, searchInfo.getStkey_zixun(), searchInfo.getLastcol_zixun(),
                            searchInfo.getStkey_video(), searchInfo.getLastcol_video(), searchInfo.getSplitwordsarr());
                    view.showSearchResult(loadMore, searchInfo);
                } else {
                    if (mode == 0) {
                        List<NewsSearchInfo.NewsData> newsList = searchInfo.getNewsList();
                        if (newsListHelper == null) {
                            newsListHelper = new PreloadController<>();
                        }
                        newsListHelper.collectNativeNews(newsList, null,
                                0, 7);

                        NewsSearchInfo.NewsData newsData = newsList.get(0);
                        // Parses ts as epoch milliseconds; a missing or non-numeric value throws
                        // NumberFormatException.
                        String sub = AppUtils.getRelativeTime(Long.parseLong(newsData.getTs()));

                        // Subscribing is turned off when the page has fewer than 20 items (for
                        // example 15) or the relative-time label equals the fixed string.
                        if (newsList.size() < 20 || "三天前".equals(sub)) {
                            canSubscribe = false;

                        }

                        /** 超过三天 消失*/
                        long ts = Long.parseLong(newsData.getTs());
                        // 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. A first item 4
                        // days old gives 345,600,000, which is larger, so subscribing is turned
                        // off.
                        if ((System.currentTimeMillis() - ts) > 3 * 24 * 60 * 60 * 1000) {
                            canSubscribe = false;
                        }
                        Log.e("tag", "canSub==>" + canSubscribe);


                        // A keyword equal to a selected channel name turns subscribing off;
                        // channelList is null until loadChannels runs, and then this loop throws.
                        for (int i = 0; i < channelList.size(); i++) {
                            if (channelList.get(i).getName().equals(keyword)) {
                                canSubscribe = false;
                                Log.e("tag", "canSub3==>" + canSubscribe);
                                break;
                            }
                        }
                        Log.e("tag", "canSub2==>" + canSubscribe);

                    }
                    // A lucky-word match overrides every check above and also applies in modes
                    // other than 0.
                    if (keyword != null && NewsSearchView.isLuckyWordMatched(keyword)) {
                        //搜索热词命中的处理
                        canSubscribe = true;
                    }

                    // The header row is inserted at index 0 of the same list the view receives.
                    // Its title is the keyword or the replaced lucky word, and its urlpv is
                    // searchSource.
                    if (canSubscribe) {

                        // 彩蛋词命中时，首条使用替换后的词
                        if (keyword != null && NewsSearchView.isLuckyWordMatched(keyword)) {
                            String luckyWord = NewsSearchView.replaceLuckyWord(keyword);
                            searchInfo.getNewsList().add(0, new NewsSearchInfo.NewsData("", luckyWord
                                    , "", "", "", null, 0, searchSource, 0));
                        } else {
                            searchInfo.getNewsList().add(0, new NewsSearchInfo.NewsData("", keyword
                                    , "", "", "", null, 0, searchSource, 0));
                        }
                    }
                    // The cursors come from the response fields, not from the list, so inserting
                    // the header row does not change them.
                    setSearchParams(keyword, searchInfo.getStkey_zixun(), searchInfo.getLastcol_zixun(),
                            searchInfo.getStkey_video(), searchInfo.getLastcol_video(), searchInfo.getSplitwordsarr());
                    view.showSearchResult(false, searchInfo);
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        /**
         * Every error clears the loading state, but only IndexOutOfBoundsException reaches the
         * view, as error code 6; others are only logged.
         */
        @Override
        public void onError(Throwable e) {
            Logger.debug("showSearchError :" + e.toString());
            view.setLoading(false);
            if (e instanceof IndexOutOfBoundsException) {
                view.showError(6);
            }
        }
    }

    /**
     * Keeps the last list from onNext and shows it on completion; if no onNext arrived, the view
     * receives null, and errors are only logged.
     */
    class CatalogSubscriber extends BaseRxSubscriber<List<SubscribtCatalogInfo>> {
        List<SubscribtCatalogInfo> catalogs;

        @Override
        public boolean handleData(List<SubscribtCatalogInfo> value) {
            return filterCatalogs(value);
        }

        public boolean filterCatalogs(List<SubscribtCatalogInfo> value) {
            return false;
        }

        @Override
        public void onNext(List<SubscribtCatalogInfo> value) {
            handleCatalogs(value);
        }

        public void handleCatalogs(List<SubscribtCatalogInfo> value) {
            catalogs = value;
        }

        @Override
        public void onCompleted() {
            view.showCatalogs(catalogs);
        }

        @Override
        public void onError(Throwable e) {
            Logger.error("cataGorySubscriber error", e);
        }
    }

    /**
     * new ArrayList<>(historyKeys) throws NullPointerException if loadHistory has not created the
     * list.
     */
    public void saveHistory() {
        // The runnable writes a copy of historyKeys taken when this method is called.
        final List<String> snapshot = new ArrayList<>(historyKeys);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CacheWriter.writeObject(App.getInstance().getContext(), "data",
                        "searchKeys", snapshot);
            }
        });
    }

    @Override
    public void loadChannels() {
        // channelList holds the selected channels, which the first-page keyword check compares
        // against.
        ChannelManager manager = ChannelManager.getInstance(App.getInstance().getContext());
        channelList = manager.getSelectedChannels();
        subscribedChannels = manager.getAvailableChannels();
    }

    /**
     * onResume, onPause and onDestroy do no work, so presenter state and pending requests are left
     * as they are.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
