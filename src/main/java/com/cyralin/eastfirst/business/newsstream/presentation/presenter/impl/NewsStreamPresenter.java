/*
 * Drives one channel's news list. It keeps the displayed newsList, asks a channel model (the
 * NewsStreamPresenter of the channel package, built in onCreate with this object as its
 * NewsStreamView) to load pages and ads, and turns each outcome into View calls. Result methods
 * such as onInitialLoad, mergeRefresh and onNewsUpdated filter incoming items through the model,
 * rebuild newsList with weather, AoYun or divider marker rows at the top, record a refresh time
 * and message, and push the list to the view; most result and error paths then recheck whether
 * load-more is allowed. onCreate must run before any load, because it creates the lists, messages
 * and model the other methods use.
 */
package com.cyralin.eastfirst.business.newsstream.presentation.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyralin.common.utils.BackgroundExecutor;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newsbreakfirst.BreakfastApi;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.PreloadController;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.newsstream.data.repository.NewsStreamRepository;
import com.cyralin.eastfirst.business.newsstream.view.ui.channel.NewsStreamView;
import com.cyralin.eastfirst.business.newsstream.contract.NewsStreamContract;
import com.cyralin.eastfirst.common.data.local.db.dao.CityChannelDao;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.model.AoYunModelInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.fragemnt.AoYunFragment;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.KeyValueStore;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsStreamPresenter implements NewsStreamContract.Presenter, NewsStreamView {


    private NewsStreamContract.View view;
    private boolean initialized = false;
    private com.cyralin.eastfirst.business.newsstream.channel.presenter.impl.NewsStreamPresenter model;
    private AoYunFragment aoYunFragment;
    private TitleInfo channel;
    private Context context;
    /**
     * Created lazily by refreshAdapter, which passes it newsList after each change.
     */
    private PreloadController adapter;
    /**
     * Set by the AoYun request callback; insertAoYunFlag adds its row only while this is true.
     */
    private boolean aoYunFlagEnabled;
    private boolean weatherEnabled = false;
    /**
     * Records that queryWeatherEnabled has run; loadWeatherEnabled fills weatherEnabled without
     * setting this, so isWeatherEnabled still runs the query once.
     */
    private boolean weatherChecked = false;
    private BreakfastApi breakNewsHelper;
    private String restMessage;
    private String netErrorMessage;
    private NewsStreamRepository dataSource;
    private List<NewsEntity> pendingNews;
    /**
     * After onInformationLoaded this is the entity's own data list, not a copy; removeNews edits
     * it and then asks the model to save the cache.
     */
    private List<NewsEntity> loadedNews;
    /**
     * The list handed to the view; marker rows sit in it alongside the news items.
     */
    public List<NewsEntity> newsList;
    /**
     * Set to true only when a load or refresh fails while newsList is empty.
     */
    boolean noMoreData = false;


    /**
     * The view must also implement View2, because it is cast at construction; a plain View fails
     * here with ClassCastException.
     */
    public NewsStreamPresenter(Context context, TitleInfo channel, NewsStreamContract.View view) {
        this.channel = channel;
        this.context = context;
        this.view = view;
        // The method reference makes aoYunFragment.updateAoYunInfo forward straight to the view's
        // onAoYunInfo.
        this.aoYunFragment = ((NewsStreamContract.View2) view)::onAoYunInfo;
        dataSource = new NewsStreamRepository();
        breakNewsHelper = new BreakfastApi();
    }


    /**
     * The first call always triggers showLoading and marks the presenter initialized; later calls
     * reload only once the channel's cache window has expired.
     */
    public void loadIfNeeded() {
        if (!initialized) {
            view.showLoading();
            initialized = true;
        } else if (isCacheExpired()) {
            view.showLoading();
        }
    }

    public void reportClick(String type, NewsEntity news) {
        model.postAdStatistic(type, news);
    }

    public void loadCachedNews(boolean isRefresh) {
        model.loadCachedNews(isRefresh);
    }

    /**
     * The model is built with this presenter as its callback target and initialized last, after
     * the lists and messages exist.
     */
    @Override
    public void onCreate() {
        this.loadedNews = new ArrayList<>();
        this.pendingNews = new ArrayList<>();
        loadWeatherEnabled();
        restMessage = context.getResources().getString(R.string.ss_have_a_rest);
        netErrorMessage = context.getResources().getString(R.string.net_connect_failed);
        newsList = new ArrayList<>();

        model = new com.cyralin.eastfirst.business.newsstream.channel.presenter.impl.NewsStreamPresenter(this, channel);
        model.init();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }


    /**
     * A non-null entity replaces loadedNews with its data list and is shown as an initial load;
     * isRefresh then forces a reload through showLoading even when entity is null.
     */
    public void onInformationLoaded(boolean isRefresh, InformationEntity entity) {
        if (entity != null) {
            if (entity.getData().size() >= 0) {
                loadedNews = entity.getData();
                onInitialLoad(loadedNews);
            }
        }

        if (isRefresh) {
            initialized = true;
            view.showLoading();
        }
    }

    public void replaceNews(List<NewsEntity> newNewsList) {
        loadedNews.clear();
        loadedNews.addAll(newNewsList);
    }


    /**
     * Chooses how to fetch the first page by channel kind. meinv channels call loadMoreNews(0)
     * with no ads. Column type 1 loads ads with no page and calls loadNews(0). All others use
     * getRefreshFlag and load ads for the model's current page. When the flag is 0 they also fetch
     * breakfast news (toutiao channel with sound_news on) and hot keywords (toutiao or gundong).
     * Example: a column type 2 channel with a fresh cache and a saved end key gets flag 1, so
     * neither extra fetch runs.
     */
    public void loadNewsList() {
        int columnType = channel.getColumntype();
        if ("meinv".equals(channel.getType())) {
            model.updatePageState(columnType, 0);
            model.loadMoreNews(0);
            return;
        }
        if (columnType == 1) {
            model.updatePageState(columnType, 0);
            model.loadAds(null);
            model.loadNews(0);
        } else {
            int refreshFlag = getRefreshFlag();
            model.updatePageState(columnType, refreshFlag);
            model.loadAds("" + model.getPageNum());
            model.loadMoreNews(refreshFlag);

            boolean soundEnabled = PreferenceUtils.getBoolean(context, "sound_news", false);
            String toutiaoChannelName = context.getResources().getString(R.string.channel_name_toutiao);
            if (soundEnabled && toutiaoChannelName.equals(channel.getName()) && refreshFlag == 0) {
                breakNewsHelper.fetchBreakfast(model.breakfastCallback);
            }

            String channelNameToutiao = context.getResources().getString(R.string.channel_name_toutiao);
            String channelNameGundong = context.getResources().getString(R.string.channel_name_gundong);
            if (refreshFlag == 0 && (channelNameToutiao.equals(channel.getName()) || channelNameGundong
                    .equals(channel.getName()))) {
                model.loadHotKeyword();
            }
        }
    }

    /**
     * Load-more always uses flag 2. Non-meinv channels of column type 1 take the loadNews path
     * with ads for no page. meinv channels use loadMoreNews without ads. All others request ads
     * for the current page before loadMoreNews.
     */
    public void loadMore() {
        int columnType = channel.getColumntype();
        model.updatePageState(columnType, 2);
        if ((columnType != 1) || "meinv".equals(channel.getType())) {
            if (!"meinv".equals(channel.getType())) {
                model.loadAds("" + model.getPageNum());
            }
            model.loadMoreNews(2);
        } else {
            model.loadAds(null);
            model.loadNews(2);
        }
    }

    /**
     * Returns 1 only when the channel is not meinv, its column type is not 1, its cache is still
     * fresh and the model holds a non-empty end key; any other case gives 0.
     */
    public int getRefreshFlag() {
        return !"meinv".equals(channel.getType()) && (channel.getColumntype() != 1) &&
                !isCacheExpired() && !TextUtils.isEmpty(model.getEndKey()) ? 1 : 0;
    }

    // The cached list of a channel is valid for 20 minutes
    private boolean isCacheExpired() {
        // A channel with no saved validTime reads 0, so its cache always counts as expired; a time
        // saved 21 minutes ago gives 1,260,000 ms, which exceeds 1,200,000, so it is expired too.
        String type = channel.getType();
        long cacheTime = PreferenceUtils.getLong(AppUtils.getContext(), type + "validTime", 0L);
        return System.currentTimeMillis() - cacheTime > 1200000;
    }

    public void refreshAdapter() {
        if (adapter == null) {
            adapter = new PreloadController<>();
        }
        adapter.collectNativeNews(newsList, null, 0, 8);
    }

    /**
     * Sets noMoreData only when nothing is shown; the net error text goes out as the refresh
     * message before the load error is shown.
     */
    public void onLoadError() {
        insertWeatherFlag();
        saveRefreshTime(netErrorMessage);
        updateMoreState();
        if (newsList == null || newsList.size() == 0) {
            noMoreData = true;
        }
        view.showLoadError();
        updateMoreState();
    }


    /**
     * An empty list marks no more data and reports the net error text; a non-empty list keeps its
     * items and shows the rest message instead.
     */
    public void onRefreshError() {
        insertWeatherFlag();

        if (newsList == null || newsList.size() == 0) {
            noMoreData = true;
            view.showNoMoreData(noMoreData);
            saveRefreshTime(netErrorMessage);
        } else {
            saveRefreshTime(restMessage);
        }
        updateMoreState();
    }

    /**
     * Does nothing when the view is inactive. Otherwise an incoming item counts as old for each
     * match of its non-empty url among the first min(old size, new size) current items, and items
     * with an empty url always count as new. Example: 5 items against a 20-item list are compared
     * only with the first 5; if 2 urls match, updateCount is 3 and the message is built from 3. A
     * count of 0 or less keeps the rest message.
     */
    public void mergeRefresh(List<NewsEntity> newsList) {
        int updateCount = 0;
        if (view.isActive()) {
            String updateText = restMessage;
            int mSize = 0;
            if (newsList != null) {
                mSize = newsList.size();
                updateCount = mSize;
                for (int i = 0; i < newsList.size(); i++) {
                    String url = newsList.get(i).getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        int limit;
                        int size = this.newsList.size();
                        if (size > newsList.size()) {
                            limit = newsList.size();
                        } else {
                            limit = size;
                        }
                        for (int j = 0; j < limit; j++) {
                            if (url.equals(this.newsList.get(j).getUrl())) {
                                updateCount--;
                            }
                        }
                    }
                }
            }

            // The count above must be taken before this clear, since it compares against the old
            // list.
            this.newsList.clear();

            if (this.filterNews(newsList) != null) {
                this.newsList.addAll(0, this.filterNews(newsList));
            }

            insertWeatherFlag();
            insertAoYunFlag();
            sendWeatherRefreshBroadcast();
            loadAoYunInfo();
            if (updateCount > 0) {
                updateText = buildUpdateText(updateCount);
            }
            refreshAdapter();
            saveRefreshTime(updateText);
            view.showNewsList(this.newsList);
            updateMoreState();
        }
    }


    /**
     * The net error notify is shown before loading stops; onLoadMoreEnd below only stops.
     */
    public void onLoadMoreFail() {
        finishLoading(false);
        view.showLoadMoreFail();
        updateMoreState();
    }

    public void onLoadMoreEnd() {
        finishLoading(true);
        view.showLoadMoreEnd();
        updateMoreState();
    }

    /**
     * Hands the filtered page to the view as inserted items, which View2 appends; newsList itself
     * is not extended here.
     */
    public void onNewsLoaded(List<NewsEntity> newsList) {
        List<NewsEntity> filtered = filterNews(newsList);
        refreshAdapter();
        finishLoading(true);
        view.showInsertedNews(filtered);
        updateMoreState();

    }

    public void onNoNews() {
        insertWeatherFlag();
        saveRefreshTime(restMessage);
        view.showNoNews();
        updateMoreState();
    }

    /**
     * Only an active view gets the filtered items placed on top of newsList above a divider row;
     * otherwise newsList is left unchanged but the refresh message and view update still happen.
     * The message counts the unfiltered list size.
     */
    public void onNewsUpdated(List<NewsEntity> newsList) {
        if (view.isActive()) {
            insertDividerFlag(filterNews(newsList));
            sendWeatherRefreshBroadcast();
            loadAoYunInfo();
        }
        saveRefreshTime(buildUpdateTextFromList(newsList));
        refreshAdapter();
        view.showRefreshedNews(this.newsList);
        updateMoreState();

    }

    public void onNetError() {
        insertWeatherFlag();
        saveRefreshTime(netErrorMessage);
        view.showNetError();
        updateMoreState();
    }

    /**
     * loadAoYunInfo is asynchronous, so its result only affects the next insertAoYunFlag, not the
     * one just made.
     */
    public void onInitialLoad(List<NewsEntity> newsList) {
        List<NewsEntity> filtered = filterNews(newsList);
        this.newsList.clear();
        this.newsList.addAll(filtered);
        insertWeatherFlag();
        insertAoYunFlag();
        sendWeatherRefreshBroadcast();
        loadAoYunInfo();
        view.showInitialNews(this.newsList);
        updateMoreState();
    }

    /**
     * The time is stored under channel_refresh_time plus the channel type, a key separate from the
     * validTime key that isCacheExpired reads.
     */
    public void saveRefreshTime(String message) {
        PreferenceUtils.putLong(AppUtils.getContext(), "channel_refresh_time" + channel.getType(),
                System.currentTimeMillis());
        view.showRefreshMessage(message);
    }

    public void finishLoading(boolean hasResult) {
        if (!hasResult) {
            view.showErrorMessage(netErrorMessage);
        }
        view.hideLoading();
    }

    /**
     * Handler() binds to the calling thread's Looper, so this needs a thread that has one;
     * showLoading runs after the current message has finished.
     */
    public void postRefresh() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.showLoading();
            }
        });
    }

    /**
     * Marker rows count toward the 10-row minimum; for example, 9 news items plus a weather row
     * make 10 and enable load-more.
     */
    public void updateMoreState() {
        if (newsList == null || newsList.size() < 10) {
            view.setLoadMoreEnabled(false);
            return;
        }
        view.setLoadMoreEnabled(true);
    }

    /**
     * The first existing weather_flag row is removed, and a new row titled with the channel name
     * goes to index 0 unless the date stored for this channel equals today. An empty list gets no
     * row.
     */
    public void insertWeatherFlag() {
        if (!isWeatherEnabled()) {
            return;
        }

        if (newsList != null && newsList.size() > 0) {

            NewsEntity entity = new NewsEntity();
            entity.setType("weather_flag");
            entity.setTopic(channel.getName());

            for (int i = 0; i < newsList.size(); i++) {
                NewsEntity entity1 = newsList.get(i);
                if ("weather_flag".equals(entity1.getType())) {
                    newsList.remove(i);
                    break;
                }
            }
            String weatherTime = KeyValueStore.getInstance().getString(channel.getName() + "_date",
                    "");
            if (!TimeUtils.getCurrentDate().equals(weatherTime)) {
                newsList.add(0, entity);
            }
        }
    }

    /**
     * The existing aoyun_flag row is removed first, so calling this again moves the row to the top
     * instead of duplicating it.
     */
    public void insertAoYunFlag() {

        if ((!AppConfig.isRestricted()) && "aoyun".equals(channel.getType()) && newsList != null && newsList.size
                () > 0 && aoYunFlagEnabled) {

            NewsEntity entity = new NewsEntity();
            entity.setType("aoyun_flag");
            for (int i = 0; i < newsList.size(); i++) {
                NewsEntity entity1 = newsList.get(i);
                if ("aoyun_flag".equals(entity1.getType())) {
                    newsList.remove(i);
                    break;
                }
            }
            newsList.add(0, entity);
        }
    }

    /**
     * Runs queryWeatherEnabled on a background thread; only the weather fields change.
     */
    public void loadAoYunStatusAsync() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                queryWeatherEnabled();
            }
        });
    }

    private void queryWeatherEnabled() {
        weatherEnabled = CityChannelDao.getInstance(context).isCityChannel(channel.getName());
        weatherChecked = true;
    }

    /**
     * After the first query the cached answer is returned without locking; otherwise the query
     * runs under this object's lock, unless another thread has finished it first.
     */
    public boolean isWeatherEnabled() {
        if (weatherChecked) {
            return weatherEnabled;
        }
        synchronized (this) {
            if (!weatherChecked) {
                queryWeatherEnabled();
            }
        }
        return weatherEnabled;
    }

    public void loadWeatherEnabled() {
        weatherEnabled = CityChannelDao.getInstance(context).isCityChannel(channel.getName());
    }

    /**
     * The resulting order is: the AoYun row if any, the weather row if any, the incoming items,
     * the divider, then the older rows. The divider marks where the previous list began. The
     * incoming list must be non-null.
     */
    public void insertDividerFlag(List<NewsEntity> newsList) {
        if (this.newsList != null && this.newsList.size() > 0) {
            for (int i = 0; i < this.newsList.size(); i++) {
                NewsEntity entity = this.newsList.get(i);
                if ("divider_flag".equals(entity.getType())) {
                    this.newsList.remove(i);
                    break;
                }
            }
        }
        //添加上次刷新的标志
        NewsEntity entity2 = new NewsEntity();
        entity2.setType("divider_flag");
        this.newsList.add(0, entity2);
        this.newsList.addAll(0, newsList);
        insertWeatherFlag();
        insertAoYunFlag();
    }

    /**
     * Publishes the channel type to BaseApplication's static channel and subchannel fields.
     */
    public void setCurrentChannel() {
        BaseApplication.channel = channel.getType();
        BaseApplication.subchannel = BaseApplication.channel;
    }

    /**
     * Incoming lists pass through the model's filterVideoNews before they reach newsList or the
     * view.
     */
    private List<NewsEntity> filterNews(List<NewsEntity> newsList) {
        return model.filterVideoNews(newsList);
    }

    /**
     * Reads the weatherEnabled field directly rather than isWeatherEnabled, relying on onCreate's
     * loadWeatherEnabled; it sends a local update_weather broadcast with auto_refresh as flag and
     * the channel name as cityName.
     */
    public void sendWeatherRefreshBroadcast() {
        if (!weatherEnabled) {
            return;
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("update_weather");
        intent.putExtra("flag", "auto_refresh");
        intent.putExtra("cityName", channel.getName());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Only the aoyun channel sends the request; a failure is ignored and leaves aoYunFlagEnabled
     * as it was.
     */
    public void loadAoYunInfo() {

        if (!"aoyun".equals(channel.getType())) {
            return;
        }
        ApiService apiService = ApiClient.create(ApiService.class);
        Call call = apiService.getAoYunModel(ApiUrls.olympicUrl);
        call.enqueue(new Callback<AoYunModelInfo>() {
            @Override
            public void onResponse(Call<AoYunModelInfo> call, Response<AoYunModelInfo> response) {
                // The response body is passed to the fragment as received; served data turns the row on.
                aoYunFlagEnabled = response.body() != null;
                aoYunFragment.updateAoYunInfo(response.body());
            }

            @Override
            public void onFailure(Call<AoYunModelInfo> call, Throwable t) {

            }
        });
    }

    public String buildUpdateTextFromList(List<NewsEntity> newsList) {
        return buildUpdateText(newsList.size());
    }

    /**
     * The count is formatted into the update pattern as a string and appended to the app name; for
     * example, updateSize 3 formats the pattern with "3".
     */
    public String buildUpdateText(int updateSize) {
        String message = context.getResources().getString(R.string.ss_pattern_update);
        String updately = context.getResources().getString(com.cyralin.eastnews.R.string.app_name);
        updately += String.format(message, updateSize + "");
        return updately;
    }

    public void reportItemClick(int position, NewsEntity entity, String userId, String flag) {
        dataSource.reportNewsAction(position, entity, userId, flag);
    }

    /**
     * Removes by equals and saves the model's cache only when the item was found; a null item or
     * an empty loadedNews does nothing, and newsList is not touched.
     */
    public void removeNews(NewsEntity entity) {
        if (entity == null || loadedNews == null || loadedNews.size() == 0) {
            return;
        }
        if (loadedNews.contains(entity)) {
            loadedNews.remove(entity);
            model.saveNewsCache();
        }
    }

}
