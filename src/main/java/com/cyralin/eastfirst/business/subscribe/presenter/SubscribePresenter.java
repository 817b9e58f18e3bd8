/*
 * Drives one channel page, and checkSubscribed must run first. It reads the catalog entry and the
 * channel manager's lists to fill the channel name, image, type and the isNewChannel choice that
 * loadData uses. loadData then either runs a keyword search through NewsSearchFetcher or pages
 * through SubscribeListApi; both paths end in onNewsLoaded or, for the channel titled "美女",
 * onBeautyLoaded. A first page gets a header item and, when showAllChannel is 2, a split-words
 * item fetched alongside the search, with shared flags deciding which result shows the page.
 * subscribe inserts the channel into the manager's selection, and unsubscribe removes it and
 * reports it.
 */
package com.cyralin.eastfirst.business.subscribe.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.utils.pinyin.PinyinConverter;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.PreloadController;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo.NewsData;
import com.cyralin.eastfirst.business.search.request.helper.NewsSearchFetcher;
import com.cyralin.eastfirst.business.search.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.business.subscribe.logic.cache.SplitWordsApi;
import com.cyralin.eastfirst.business.subscribe.logic.cache.SubscribeListApi;
import com.cyralin.eastfirst.business.subscribe.contract.SubscribeContract;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.model.BeautyInfo;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.LogUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribePresenter implements SubscribeContract.PresenterView {

    private SubscribeContract.SubscribeView view;
    private Context context = AppUtils.getContext();

    //频道名称
    String channelName = "";
    //频道类型
    String channelType = "";

    //频道数据列表
    private List<TitleInfo> channelList;
    /**
     * Created lazily when a search result is first shown with split words ready, then reused.
     */
    private PreloadController<NewsData> newsDataAdapter;
    private ChannelManager channelManager;

    /**
     * Holder item carrying the split words; it is placed at index 1 of the first page, right after
     * the header item.
     */
    NewsData splitWordsInfo;
    NewsSearchInfo searchInfo;

    private int searchType;

    SubscribtCatalogInfo channelInfo;
    /**
     * Entry-mode code from the caller: 2 makes loadData fetch split words, and 4 selects stats
     * code 18 when unsubscribing.
     */
    int showAllChannel;
    /**
     * Cursors from the previous search response, sent back on the next NewsSearchFetcher request;
     * setSearchParams rewrites them.
     */
    private String stkeyZixun = "";
    private String lastcolZixun = "";
    private String stkeyVideo = "";
    private String lastcolVideo = "";
    String keywords = "";

    /**
     * isResultShown makes state 3 happen once per first-page load, whichever of the search result,
     * the split words or the two-second timer comes first; results arriving while isDataLoaded is
     * still false are dropped.
     */
    boolean isResultShown = false;
    boolean isDataLoaded = false;

    boolean isRequesting = false;
    private int channelState = 0;

    private StringBuffer logBuffer=new StringBuffer();
    /**
     * isSplitSucess starts true so pages without a split-words fetch show at once, and
     * loadSplitWords clears it until the words arrive; isSearchSucess tells the split-words
     * callback the first page is already built.
     */
    boolean isSplitSucess = true;
    boolean isSearchSucess = false;

    List<BeautyInfo> beautyList = new ArrayList<>();
    /**
     * Keys of the last item of the previous news page, sent to SubscribeListApi to continue after
     * it; null before any page.
     */
    String endKey = null;
    String newsKey = null;

    /**
     * Only stores the view, catalog entry and entry mode; no channel data is read until
     * checkSubscribed.
     */
    public SubscribePresenter(SubscribeContract.SubscribeView subscribeView,SubscribtCatalogInfo catalogInfo,int showAllChannel) {
        view = subscribeView;
        channelInfo=catalogInfo;
        this.showAllChannel=showAllChannel;
        channelManager = ChannelManager.getInstance(context);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void loadData(boolean isLoadMore) {
        // A first load marks the view loading and, in mode 2, starts the split-words fetch before
        // the main request so both can be pending together.
        if(!isLoadMore){
            view.setViewState(4);
            if(showAllChannel==2){
                loadSplitWords();
            }
        }
        Log.e("tag",channelName+"====>"+PinyinConverter.toPinyin(channelName));
        isRequesting=true;
        // New channels are searched by name with the stored cursors; known channels page through
        // SubscribeListApi by their type instead.
        if(isNewChannel){
            new NewsSearchFetcher().searchNews(context, channelName, stkeyZixun, lastcolZixun, stkeyVideo, lastcolVideo, keywords, channelType,
                    new SearchSubscriber(isLoadMore));
        }else {
            // pageNum is 1-based, and a failed load-more steps it back in SearchCallback so the
            // same page is asked for again: at page 2, load-more requests 3, and on failure
            // pageNum returns to 2.
            if(isLoadMore){
                pageNum++;
            }else{
                pageNum=1;
            }
            Logger.debug("page+++:"+pageNum);
            // itemCount is sent as the page size: 0 at first, then the size of the last non-empty
            // page.
            new SubscribeListApi(context,endKey, newsKey,pageNum+"",itemCount+"",channelInfo.getType(),new
                    SearchCallback(context, isLoadMore,null))
                    .request();
        }

        // Reset on every load, load-more included, so isSearchSucess stays false until the new
        // result is built.
        isDataLoaded=true;
        isResultShown=false;
        isSearchSucess=false;
    }

    /**
     * Handles SubscribeListApi responses; isLoadMore tells success and failure which part of the
     * view to touch.
     */
    class SearchCallback extends DialogResponseCallback {


        boolean isLoadMore;

        public SearchCallback(Context context, boolean isLoadMore,Dialog dialog) {
            super(context,dialog);
            this.isLoadMore=isLoadMore;
        }

        @Override
        public boolean OnSucess(Object searchInfo) {
            // Cleared first so a response that is ignored still ends the request.
            isRequesting=false;
            if(!isDataLoaded){
                return true;
            }

            // Routed by the literal channel title: the beauty channel's payload is handled as a
            // list of BeautyInfo, every other as a NewsSearchInfo.
            if (channelInfo.getTitle().equals("美女")) {
                onBeautyLoaded(isLoadMore,searchInfo);

            } else {
                onNewsLoaded(isLoadMore,searchInfo);

            }

            return super.OnSucess(searchInfo);
        }

        public NewsSearchAdapter getNewsAdapter(){
            return view.getNewsAdapter();
        }

        @Override
        public boolean onError(int errorCode) {
            isRequesting=false;
            if(isDataLoaded){
                if(isLoadMore){
                    // Undoes loadData's increment so the page is retried and passes null to the
                    // news adapter; only first-page failures change the whole view state, code 6
                    // giving state 6 and others 5.
                    pageNum--;
                    getNewsAdapter().appendNews((List) null);
                } else if (errorCode == 6) {
                    view.setViewState(6);
                } else {
                    view.setViewState(5);
                }
            }
            return true;
        }

        @Override
        public boolean onNotWorkError() {
            isRequesting=false;
            if(isDataLoaded){
                if (isLoadMore) {
                    pageNum--;
                    getNewsAdapter().appendNews((List) null);
                } else {
                    view.setViewState(5);

                }
            }
            return true;
        }
    }

    /**
     * Called from both the search and the list path; obj must be a NewsSearchInfo.
     */
    public void onNewsLoaded(boolean isLoadMore, Object obj) {
        searchInfo = (NewsSearchInfo)obj;
        List<NewsData> dataList = searchInfo.getNewsList();
        Logger.debug("dataList.size() is :"+ (dataList == null ? 0 : dataList.size()));
        if (dataList != null && dataList.size() > 0) {
            // The last item's keys become the cursor for the next list page and the page size
            // follows this page, so 20 items set itemCount to 20; an empty page keeps the old
            // cursor.
            endKey=dataList.get(dataList.size()-1).getEndKey();
            newsKey=(dataList.get(dataList.size()-1).getNewsKey());
            itemCount=dataList.size();
        }
        // Keeps the response's search cursors and split-word array for the next NewsSearchFetcher
        // call; channelName is passed back unchanged.
        setSearchParams(channelName, searchInfo.getStkey_zixun(), searchInfo.getLastcol_zixun(), searchInfo.getStkey_video(), searchInfo.getLastcol_video(), searchInfo.getSplitwordsarr());
        Logger.debug("isLoadMore :"+ isLoadMore);
        if (isLoadMore) {
            view.getNewsAdapter().appendNews(dataList);
        } else {

            // A first page gets a header item with the channel name and catalog image at index 0;
            // a null list is replaced first so the insert has a list to go into.
            List<Image> miniimg = new ArrayList<>();
            Image mImage = new Image();
            mImage.setSrc(imageUrl);
            miniimg.add(mImage);
            NewsData data2=new NewsData("", channelName, "", "", "",miniimg, 0, null,0);
            if (dataList == null) {
                searchInfo.setNewsList(new ArrayList<NewsData>());
            }
            searchInfo.getNewsList().add(0, data2);
            isSearchSucess=true;


            // Split words already in, or never requested: insert them after the header when
            // non-empty and show the page now.
            if(isSplitSucess){
                Logger.debug("isSplitSucess==");
                if(splitWordsInfo!=null&&splitWordsInfo.getSplitWords()!=null&&splitWordsInfo.getSplitWords().size()>0){
                    searchInfo.getNewsList().add(1,splitWordsInfo);
                }

                view.setViewState(3);

                if(newsDataAdapter==null){
                    newsDataAdapter=new PreloadController<>();

                }
                if (view.getNewsAdapter()!=null){
                    // Preloading runs only on this path, not when the timer or the split-words
                    // callback shows the page.
                    newsDataAdapter.collectNativeNews(view.getNewsAdapter().getNewsList(), null, 0,7);

                }
                isResultShown=true;
            }else{
                // 分词结果未返回时，最多等待两秒再显示结果
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The split-words callback may have shown the page already; words arriving
                        // after this fires are not inserted.
                        if(!isResultShown){

                            view.setViewState(3);
                            isResultShown=true;
                        }
                    }
                },2000L);

            }
        }
    }
    /**
     * Load-more appends straight to the beauty adapter, while a first page rebuilds beautyList as
     * a "head" item with the catalog image followed by the results.
     */
    public void onBeautyLoaded(boolean isLoadMore, Object obj) {

        List<BeautyInfo> dataList = (List<BeautyInfo>)obj;
        if (dataList != null&& dataList.size() > 0) {
            itemCount=dataList.size();
        }
        if (isLoadMore) {
            view.getBeautyAdapter().appendData(dataList);
        } else {
            beautyList.clear();
            List<Image> miniimg = new ArrayList<>();
            Image mImage = new Image();
            mImage.setSrc(imageUrl);
            miniimg.add(mImage);
            BeautyInfo data2 = new BeautyInfo();
            data2.setType("head");

            data2.setMiniimg(miniimg);
            beautyList.add(0,data2);

            if (dataList != null) {
                beautyList.addAll(dataList);
            }
            isSearchSucess=true;
            Log.e("tag","isSearchSucess====>"+true);

            // Shown at once, without waiting for split words as news pages do.
            if(!isResultShown){
                view.setViewState(3);
                isResultShown=true;
            }


        }
    }
    /**
     * Catalog image URL, filled by checkSubscribed and used for the header item of each first
     * page.
     */
    String imageUrl = "";

    /**
     * “美女”频道第一页（含头图）
     */
    public List<BeautyInfo> getBeautyList() {
        return beautyList;
    }

    @Override
    public void subscribe(String channel) {
        // If subscribedList holds an equal entry, that entry is taken out of the list and reused
        // as a selected column (columntype 0); otherwise the new entry is marked columntype 1.
        TitleInfo info = new TitleInfo(PinyinConverter.toPinyin(channel).toLowerCase(), channel, "", 1, channelType);
        Log.e("tag", "constant=====>" + channel);
        if (subscribedList.contains(info)) {
            int index = subscribedList.indexOf(info);
            info = subscribedList.remove(index);
            Log.e("tag", "constant=====>");
            info.setSelected(1);
            info.setColumntype(0);
        } else {
            info.setColumntype(1);
        }
        // The beauty channel, matched by the string resource, always becomes a selected column of
        // type "meinv".
        if (context.getResources().getString(R.string.channel_name_meinv).equals(channel)) {
            info.setType("meinv");
            info.setSelected(1);
            info.setColumntype(0);
        }
        info.setShowbadge(true);
        ChannelManager.getInstance(context);
        // Insert after the leading channels: position 3 when the area is configured and the city
        // channel shown, else 2; with exactly one selected channel it goes to 1 regardless.
        int position = ChannelManager.isAreaConfigured()
                && ChannelManager.getInstance(context).isCityChannelShown() ? 3 : 2;
        List<TitleInfo> selectedChannels = ChannelManager.getInstance(context).getSelectedChannels();
        int insertPosition = selectedChannels != null && selectedChannels.size() == 1 ? 1 : position;
        channelManager.addChannel(info, insertPosition);
    }

    @Override
    public void unsubscribe(String channel) {
        // Only a match at index 1 or later has its offline download removed, by channel name and
        // stored type.
        int index = AppUtils.indexOfChannel(channelList, channel);
        if (index > 0 && channelList.size() > index) {
            TitleInfo removed = channelList.get(index);
            OffDownloadManager.getInstance().removeChannel(channel, removed.getType());
        }
        channelState = 0;
        view.resetState();
        // The manager removes by a TitleInfo that holds only the name.
        TitleInfo info = new TitleInfo();
        info.setName(channel);
        channelManager.removeChannel(info);
        AppUtils.showToast("取消订阅");
        // Stats code 18 for mode 4 and 17 for every other mode.
        if (showAllChannel == 4) {
            StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_LOG_URL, 18, channel, 0, channelType);
        } else if (showAllChannel == 0) {
            StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_LOG_URL, 17, channel, 0, channelType);
        } else {
            StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_LOG_URL, 17, channel, 0, channelType);
        }
    }

    @Override
    public void checkSubscribed() {
        // Must run before loadData, subscribe and unsubscribe, which read the name, image, type
        // and lists filled here.
        channelList = channelManager.getSelectedChannels();
        subscribedList = channelManager.getAvailableChannels();
        channelName = channelInfo.getTitle();
        searchType = channelInfo.getIsSearch();
        imageUrl=channelInfo.getImg();
        channelType =PinyinConverter.toPinyin(channelInfo.getMaintype());
        channelState = 0;

        // isNewChannel stays true, sending loadData to keyword search, unless the channel is
        // available, is the beauty channel, or is selected with columntype 0; in the first and
        // last case its type is copied so SubscribeListApi can page it.
        if (subscribedList != null&&subscribedList.contains(channelInfo)) {
            int index = subscribedList.indexOf(channelInfo);
            channelInfo.setType(subscribedList.get(index).getType());
            isNewChannel=false;
        }
        if (context.getResources().getString(R.string.channel_name_meinv).equals(channelInfo.getTitle())) {
            isNewChannel=false;
        }
        if (channelList != null&&channelList.contains(channelInfo)) {
            int index = channelList.indexOf(channelInfo);
            // channelState 1 marks a channel already in the selection, whatever its columntype.
            channelState=1;
            if(channelList.get(index).getColumntype()==0){
                channelInfo.setType(channelList.get(index).getType());
                isNewChannel=false;

            }

        }

    }

    /**
     * Available channels from the manager; subscribe takes the entry it reuses out of this list.
     */
    private List<TitleInfo> subscribedList;

    @Override
    public NewsSearchInfo getSearchInfo() {
        return searchInfo;
    }

    /**
     * Receives NewsSearchFetcher results; handleData always returns false here.
     */
    class SearchSubscriber extends BaseRxSubscriber<NewsSearchInfo> {
        boolean isLoadMore =false;

        private SearchSubscriber(boolean isLoadMore) {
            this.isLoadMore=isLoadMore;
        }

        @Override
        public boolean handleData(NewsSearchInfo searchInfo) {
            return isInvalid(searchInfo);
        }

        public boolean isInvalid(NewsSearchInfo searchInfo) {
            return false;
        }

        @Override
        public void onNext( NewsSearchInfo searchInfo) {
            onSearchSuccess(searchInfo);
        }

        public void onSearchSuccess( NewsSearchInfo info) {
            // Stored before the isDataLoaded check, so getSearchInfo returns even a dropped
            // result.
            super.onNext(info);
            searchInfo=info;
            isRequesting=false;
            if(!isDataLoaded){
                return;
            }
            if (channelInfo.getTitle().equals("美女")) {
                onBeautyLoaded(isLoadMore,searchInfo);

            } else {
                onNewsLoaded(isLoadMore,searchInfo);

            }
        }

        @Override
        public void onError(Throwable t) {
            // Failure sets list state 5 for the kind of load that failed.
            view.setListState(isLoadMore, 5);
        }

        @Override
        public void onCompleted() {

        }
    }


    /**
     * Starts true; checkSubscribed clears it for channels that can be paged by type.
     */
    boolean isNewChannel=true;
    /**
     * pageNum counts SubscribeListApi pages from 1; itemCount starts at 0 and then holds the size
     * of the last non-empty page.
     */
    int pageNum = 1;
    int itemCount = 0;

    public void loadSplitWords() {
        // Cleared before fetching so a news result that comes first waits for the words or the
        // two-second timer; onError ignores failures, so a failed fetch leaves it false and the
        // timer shows the page.
        isSplitSucess=false;
        new SplitWordsApi().fetch(context,channelName, new SplitWordsSubscriber());
    }

    class SplitWordsSubscriber extends BaseRxSubscriber<List<String>> {
        @Override
        public boolean handleData(List<String> splitWordsList) {
            return shouldSkip(splitWordsList);
        }

        public boolean shouldSkip(List<String> splitWordsList) {
            return false;
        }

        @Override
        public void onNext( List<String> splitWordsList) {
            onSplitWordsLoaded(splitWordsList);
        }

        @Override
        public void onError(Throwable t) {

        }

        @Override
        public void onCompleted() {

        }

        public void onSplitWordsLoaded( List<String> splitWordsList) {
            super.onNext(splitWordsList);
            // An otherwise empty NewsData carries the words so they can sit in the news list.
            splitWordsInfo=new NewsData("","","","","",null,0,"",0);
            splitWordsInfo.setSplitWords(splitWordsList);

            isSplitSucess=true;

            // If the first page is built but not yet shown, the words go in after the header and
            // the page is shown; if the search has not returned yet, onNewsLoaded inserts them
            // instead.
            if(!isResultShown && isSearchSucess){
                if(splitWordsList!=null&&splitWordsList.size()>0){
                    searchInfo.getNewsList().add(1,splitWordsInfo);

                }
                view.setViewState(3);
                isResultShown=true;

            }
        }
    }


    /**
     * Logs the response body's text, or an empty message when there is no body, and logs failures
     * with their throwable.
     */
    private Callback<SimpleHttpResposeEntity> responseCallback = new Callback<SimpleHttpResposeEntity>() {
        @Override
        public void onResponse(Call<SimpleHttpResposeEntity> call, Response<SimpleHttpResposeEntity> response) {
            SimpleHttpResposeEntity result = null;
            String message;
            if (response != null && (result = response.body()) != null) {
                message = result.toString();
            } else {
                message = "";
            }
            LogUtils.info(message);
        }

        @Override
        public void onFailure(Call<SimpleHttpResposeEntity> call, Throwable t) {

            LogUtils.error("", t);
        }
    };
    /**
     * Stores the keyword and cursors that the next NewsSearchFetcher call from loadData sends.
     */
    public void setSearchParams(String keyWord,String stkeyZixun, String lastcolZixun, String stkeyVideo, String lastcolVideo,String keywords){
        this.channelName=keyWord;
        this.stkeyZixun=stkeyZixun;
                this.lastcolZixun=lastcolZixun;
                this.stkeyVideo=stkeyVideo;
                this.lastcolVideo=lastcolVideo;
                this.keywords=keywords;

    }

}
