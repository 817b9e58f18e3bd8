/*
 * Keeps the user's favourite news items in step between the local database, through
 * FavoriteManager, and the server. The server path is used when the account is online and the
 * local one otherwise. A singleton holds a cached item list, a UID set that answers isFavorite,
 * and a set of UIDs whose add is still in flight. Removing an in-flight item only cancels its add,
 * and if the upload then succeeds it deletes the new server entry again. fetchFavorites sends one
 * request per category and stores the merged result in the cache and database once the last answer
 * arrives. Changes to non-video items broadcast -10 through NotifyCenter, and a NotifyMsgEntity
 * with code 0 triggers a refetch.
 */
package com.cyralin.eastfirst.utils.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.http.api.HttpSubscriber;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoriteManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParamBuilder;
import com.cyralin.eastfirst.common.domain.model.FavoriteEntity;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;

import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with NotifyCenter in the constructor, so the first getInstance call is what
 * starts listening for refetch messages.
 */
public class FavoritesManager implements Observer {

    private static FavoritesManager instance;
    /**
     * Cache of items last read from the store or fetched from the server. It is replaced wholesale
     * by loadFromStore or by the final FavoriteListSubscriber, and read by getFavorites and
     * removeFavorite.
     */
    private List<FavoritesItem> favorites = new ArrayList<>();

    /**
     * UIDs whose add has started but not finished. Removing a UID from here before the upload
     * answers marks that add as cancelled, which uploadFavorite checks.
     */
    private final Set<Integer> pendingIds = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * UIDs currently counted as favourites, so isFavorite does not have to scan the list. It is
     * filled from the local store and shrunk on removals.
     */
    private final Set<Integer> favoriteUids = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Serialises the local load so concurrent callers do not rebuild the cache at the same time.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Gate for loadIfNeeded: while it is false, every call reloads from the local store.
     */
    boolean loaded = false;


    private FavoritesManager() {
        NotifyCenter.getInstance().addObserver(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        NotifyCenter.getInstance().deleteObserver(this);
    }

    /**
     * Lazily creates the singleton and rechecks inside the class lock, so a thread that waited on
     * the lock reuses the instance built by the first thread.
     */
    public static FavoritesManager getInstance() {
        if (instance == null) {
            synchronized (FavoritesManager.class) {
                if (instance == null) {
                    instance = new FavoritesManager();
                }
            }
        }
        return instance;
    }


    public void ensureLoaded() {
        loadIfNeeded();
    }

    /**
     * The flag is tested twice. The first test skips locking entirely, and the second catches a
     * load that another thread finished while this one waited. It waits up to 1000 ms for the lock
     * and unlocks in finally only if tryLock succeeded. An interrupt skips the load and is only
     * printed.
     */
    protected void loadIfNeeded() {
        if (loaded) {
            return;
        }
        boolean lockTaken = false;
        try {
            lockTaken = lock.tryLock(1000, TimeUnit.MILLISECONDS);
            if (loaded) {
                return;
            }
            loadFromStore();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (lockTaken) {
                lock.unlock();
            }
        }
    }


    /**
     * With loadNets set and an online account, the list comes asynchronously from the server
     * through fetchFavorites. Otherwise the cache is loaded if needed and handed to the callback
     * synchronously, and that list is the live cache field, not a copy.
     */
    public void getFavorites(boolean loadNets, BaseRxSubscriber<List<FavoritesItem>> callback) {
        boolean isOnline = AccountManager.getInstance(AppUtils.getContext()).isOnLine();
        if (loadNets && isOnline) {
            fetchFavorites(AppUtils.getContext(), callback);
        } else {
            loadIfNeeded();
            callback.load(favorites);
        }
    }

    /**
     * Clears the cached list, refills it with every locally stored item, and adds each item's UID
     * to favoriteUids.
     */
    private void loadFromStore() {
        //先读取本地
        favorites.clear();
        List<FavoritesItem> localFavorites = FavoriteManager.getInstance(AppUtils.getContext()).loadAll();
        favorites.addAll(localFavorites);
        for (FavoritesItem item : localFavorites) {
            favoriteUids.add(item.getTopNewsInfo().getUID());
        }
    }

    /**
     * A null item or a null URL gives false without loading anything. Otherwise it makes sure the
     * local load has run and then answers from favoriteUids.
     */
    public boolean isFavorite(TopNewsInfo item) {
        boolean isFavorite = false;
        if ((null != item) && (null != item.getUrl())) {
            loadIfNeeded();
            isFavorite = favoriteUids.contains(item.getUID());
        }
        return isFavorite;
    }


    /**
     * UIDs leave favoriteUids at once, before the server or database confirms. Online, the batch
     * goes to the server, whose success also deletes the local rows. Offline, the rows are removed
     * locally and any callback gets the result at once. A null list does nothing and never calls
     * back.
     */
    public void removeFavorites(List<FavoritesItem> removeItems, BaseRxSubscriber<Boolean> callback) {
        if (null != removeItems) {
            for (FavoritesItem item : removeItems) {
                favoriteUids.remove(item.getTopNewsInfo().getUID());
            }

            boolean isOnline = AccountManager.getInstance(AppUtils.getContext()).isOnLine();
            if (isOnline) {
                deleteFavoritesOnServer(AppUtils.getContext(), removeItems, callback);
            } else {
                boolean removeSuccess = FavoriteManager.getInstance(AppUtils.getContext()).removeAll(removeItems);
                if (callback != null) {
                    callback.load(removeSuccess);
                }
            }
        }
    }


    public void removeFavorite(TopNewsInfo favoriteItem, BaseRxSubscriber<Boolean> callback) {
        if (null != favoriteItem) {
            // The add for this item has not finished, so dropping its UID from pendingIds cancels
            // it. If the upload later succeeds, uploadFavorite sees the UID missing and deletes
            // the server entry. No call is made here, and the callback gets true.
            if (pendingIds.contains(favoriteItem.getUID())) {
                pendingIds.remove(favoriteItem.getUID());
                if (callback != null) {
                    callback.load(true);
                }
                return;
            }
            loadIfNeeded();
            List<FavoritesItem> removeItems = new ArrayList<>();

            boolean isOnline = AccountManager.getInstance(AppUtils.getContext()).isOnLine();
            //网络版
            if (isOnline) {
                // Searches the cached list with TopNewsInfo.equals. The matching FavoritesItem is
                // needed because deleteFavoritesOnServer sends that item's column.
                for (int i = 0; i < favorites.size(); i++) {
                    FavoritesItem item = favorites.get(i);

                    if (favoriteItem.equals(item.getTopNewsInfo())) {
                        removeItems.add(item);
                        break;
                    }
                }
                // If no cached entry matches by TopNewsInfo.equals, nothing is sent and callback
                // gets false. Only the first match is removed.
                if (removeItems.size() != 0) {
                    deleteFavoritesOnServer(AppUtils.getContext(), removeItems, callback);
                } else if (callback != null) {
                    callback.load(false);
                }
            } else {
                //离线版
                boolean removeSuccess = FavoriteManager.getInstance(AppUtils.getContext()).removeItem(favoriteItem);
                // The UID leaves favoriteUids only when the local delete reports success.
                if (removeSuccess) {
                    favoriteUids.remove(favoriteItem.getUID());
                }

                // Observers get -10 only for non-video items; saveWithColumn and deleteFavoritesOnServer
                // use the same check.
                if (!"1".equals(favoriteItem.getVideonews()) && 1 != favoriteItem.getIsvideo()) {
                    NotifyCenter.getInstance().notifyObservers(-10);
                }
                callback.load(removeSuccess);
            }
        }
    }

    /**
     * Marks the UID pending before either path, so a removeFavorite during the upload can cancel
     * it. Online, uploadFavorite answers asynchronously. Offline, saveWithColumn stores the item
     * with an empty column and clears the pending mark before returning. A null item does nothing
     * and never calls back.
     */
    public void addFavorite(TopNewsInfo favoriteItem, BaseRxSubscriber<Boolean> callback) {
        if (null != favoriteItem) {
            pendingIds.add(favoriteItem.getUID());
            boolean isOnline = AccountManager.getInstance(AppUtils.getContext()).isOnLine();

            if (isOnline) {
                uploadFavorite(AppUtils.getContext(), favoriteItem.getUrl(), favoriteItem, callback);
            } else {
                //离线版
                boolean updateSuccess = saveWithColumn(favoriteItem, "");
                callback.load(updateSuccess);
            }
        }
    }

    /**
     * Writes the item with the given column through FavoriteManager.updateColumn and clears its
     * pending mark whether or not the write succeeded. It then broadcasts -10 unless videonews is
     * "1" or isvideo is 1. It is used for offline adds with an empty column and for confirmed
     * uploads with the server's column.
     */
    public boolean saveWithColumn(TopNewsInfo favoriteItem, String column) {
        boolean updateSuccess = false;
        if (null != favoriteItem) {
            updateSuccess = FavoriteManager.getInstance(AppUtils.getContext()).updateColumn(column, favoriteItem);
            pendingIds.remove(favoriteItem.getUID());

            if (!"1".equals(favoriteItem.getVideonews()) && 1 != favoriteItem.getIsvideo()) {
                NotifyCenter.getInstance().notifyObservers(-10);
            }
        }
        return updateSuccess;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a NotifyMsgEntity with code 0 triggers a refetch. Other arguments, such as the
        // Integer -10 this class broadcasts, are ignored.
        if ((arg instanceof NotifyMsgEntity)) {
            NotifyMsgEntity msg = (NotifyMsgEntity) arg;
            if (msg.getCode() == 0) {
                // The refetch only refreshes the cache and the local store. This HttpSubscriber
                // overrides onError alone, to show a network toast.
                fetchFavorites(AppUtils.getContext(), new HttpSubscriber<List<FavoritesItem>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        MToast.showToast(AppUtils.getContext(), "网络开小差啦", Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    /**
     * Picks the server category in the same order deleteFavoritesOnServer uses: video flags first,
     * then type "meinv", then istuji 1 as "tuji", and otherwise "zixun". Example: an item with
     * type "meinv" and isvideo 1 is sent as "video".
     */
    private void uploadFavorite(Context context, String url, TopNewsInfo favoriteItem, BaseRxSubscriber<Boolean> callback) {
        String accid = AccountManager.getInstance(context).getCurrentLoginInfo(context).getAccid();
        String type = favoriteItem.getType();
        int istuji = favoriteItem.getIstuji();
        String category = "";
        if ("1".equals(favoriteItem.getVideonews()) || 1 == favoriteItem.getIsvideo()) {
            category = "video";
        } else if ("meinv".equals(type)) {
            category = "meinv";
        } else if (1 == istuji) {
            category = "tuji";
        } else {
            category = "zixun";
        }
        ApiService apiService = ApiClient.create(ApiService.class);

        Subscriber<String> subscriber = new Subscriber<String>() {

            // Set by parseResponse during onNext and reported by onCompleted. It stays false if no
            // response is parsed.
            boolean success = false;

            @Override
            public void onError(Throwable e) {
                // A failed upload clears the pending mark, so a later removeFavorite goes through
                // the normal removal path instead of being treated as a cancel.
                pendingIds.remove(favoriteItem.getUID());
                if (callback != null) {
                    callback.postError(e);
                }
            }

            @Override
            public void onNext(String responseJson) {
                parseResponse(responseJson);
            }

            @Override
            public void onCompleted() {
                // Also clears the pending mark after an unsuccessful response, which parseResponse
                // leaves in place.
                pendingIds.remove(favoriteItem.getUID());
                if (callback != null) {
                    callback.load(success);
                }
            }

            public void parseResponse(String response) {
                String column = "";
                try {
                    JSONObject obj = new JSONObject(response);
                    this.success = obj.optInt("stat") == 1;
                    if (success) {
                        column = obj.optString("column");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success needs stat 1 and a non-empty column. Example: {"stat":1} with no column
                // gives an empty optString, so success ends false. Unparsable JSON leaves success
                // false.
                this.success &= !TextUtils.isEmpty(column);
                //联网成功后要更新本地数据库
                if (this.success) {
                    // A missing pending mark means removeFavorite cancelled this add while it was
                    // in flight. The new server entry is then deleted using the column just
                    // returned, with no callback. Otherwise the add stands and is saved locally
                    // with that column.
                    if (!pendingIds.contains(favoriteItem.getUID())) {
                        List<FavoritesItem> favoriteItems = new ArrayList<>();
                        FavoritesItem tempItem = new FavoritesItem();
                        tempItem.setColumn(column);
                        tempItem.setTopNewsInfo(favoriteItem);
                        favoriteItems.add(tempItem);

                        deleteFavoritesOnServer(AppUtils.getContext(), favoriteItems, null);
                    } else {
                        saveWithColumn(favoriteItem, column);
                    }

                }
            }
        };

        apiService.postFavorite(ApiUrls.collectionPutUrl, url, category, accid, RequestParamBuilder.buildParam(context))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }


    /**
     * Fetches all four categories in parallel. Their results are collected in one FavoriteEntity
     * shared by four FavoriteListSubscribers.
     */
    private void fetchFavorites(Context context, BaseRxSubscriber<List<FavoritesItem>> callback) {
        FavoriteEntity favoriteEntity = new FavoriteEntity();
        Context applicationContext = context.getApplicationContext();
        String accid = AccountManager.getInstance(applicationContext).getCurrentLoginInfo(applicationContext).getAccid();

        ApiService apiService = ApiClient.create(ApiService.class);
        String[] categories = new String[]{
                "zixun", "meinv", "video", "tuji"
        };
        // The pending count is raised once per category before any request starts, so a response
        // that arrives early cannot bring it to zero while other categories are still unsent.
        for (String category : categories) {
            favoriteEntity.incrementAndGetPendingNum();
        }
        for (String category : categories) {
            FavoriteListSubscriber favoritesSubscriber = new FavoriteListSubscriber(applicationContext, category, favoriteEntity, callback);

            apiService.fetchFavorites(ApiUrls.collectionGetUrl, category, accid, null, RequestParamBuilder.buildParam(applicationContext))
                    .subscribeOn(TaskExecutor.getWorkerScheduler())
                    .unsubscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(favoritesSubscriber);
        }
    }

    /**
     * Deletes a batch in one server call. Columns are joined with "|", and the type comes from the
     * first item only, so the whole batch is sent under one category. A null or empty list returns
     * without calling back.
     */
    private void deleteFavoritesOnServer(Context context, List<FavoritesItem> itemList, BaseRxSubscriber<Boolean> callback) {
        if (null == itemList || itemList.size() == 0)
            return;
        // Example: columns "11" and "12" build "11|12|", which the delete below trims to "11|12".
        StringBuilder columnBuilder = new StringBuilder();
        for (int i = 0; i < itemList.size(); i++) {
            columnBuilder.append(itemList.get(i).getColumn()).append("|");
        }
        TopNewsInfo topNewsInfo = itemList.get(0).getTopNewsInfo();
        String type = topNewsInfo.getType();
        int istuji = topNewsInfo.getIstuji();
        if ("1".equals(topNewsInfo.getVideonews()) || 1 == topNewsInfo.getIsvideo()) {
            type = "video";
        } else if ("meinv".equals(type)) {
            type = "meinv";
        } else if (1 == istuji) {
            type = "tuji";
        } else {
            type = "zixun";
        }
        //删除最后一个"|"
        columnBuilder.delete(columnBuilder.length() - 1, columnBuilder.length());

        String columns = columnBuilder.toString();
        String accid = AccountManager.getInstance(context).getCurrentLoginInfo(context).getAccid();
        ApiService apiService = ApiClient.create(ApiService.class);
        Subscriber<String> subscriber = new Subscriber<String>() {

            boolean success = false;

            @Override
            public void onError(Throwable e) {

                // Nothing local is changed on failure: this subscriber touches no UIDs or rows and
                // sends no broadcast.
                if (callback != null) {
                    callback.postError(e);
                }
            }

            @Override
            public void onNext(String responseJson) {
                parseResponse(responseJson);
            }

            @Override
            public void onCompleted() {

                // Sends at most one -10 per batch, when any item is non-video, whatever the value
                // of success.
                for (FavoritesItem item : itemList) {
                    if (!"1".equals(item.getTopNewsInfo().getVideonews()) && 1 != item.getTopNewsInfo().getIsvideo()) {
                        NotifyCenter.getInstance().notifyObservers(-10);
                        break;
                    }
                }

                if (callback != null) {
                    callback.load(success);
                }
            }

            public void parseResponse(String jsonStr) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    success = jsonObject.optInt("stat") == 1;

                    // Only stat 1 removes the batch's UIDs and its local rows. favoriteUids is
                    // locked for each UID removal.
                    if (success) {
                        for (FavoritesItem delItem : itemList) {
                            synchronized (favoriteUids) {
                                favoriteUids.remove(delItem.getTopNewsInfo().getUID());
                            }
                        }
                        //同步数据库
                        FavoriteManager.getInstance(context).removeAll(itemList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        apiService.updateFavorites(ApiUrls.favoriteUpdateUrl, type, columns, accid, RequestParamBuilder.buildParam(context))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Turns a server JSON array into FavoritesItems, using defaults such as "未知", 0 or "" for
     * absent fields. One try wraps the whole loop, so any bad element, for example a non-numeric
     * column, stops parsing and returns the items already built. Malformed JSON returns an empty
     * list.
     */
    static List<FavoritesItem> parseFavorites(Context context, String json) {

        List<FavoritesItem> newsList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            Log.e("tag", "size==>" + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                String column = "";
                String pagedate = "未知";
                int bigpic = 0;
                String source = "未知";
                String topic = "未知";
                String type = "";
                String url = "";
                List<Image> lbimg = null;
                List<Image> miniimg = null;
                int preload = 0;

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("column")) {
                    column = jsonObject.getString("column");
                }
                if (jsonObject.has("topic")) {
                    topic = jsonObject.getString("topic");
                }
                if (jsonObject.has("bigpic")) {
                    bigpic = jsonObject.getInt("bigpic");
                }
                if (jsonObject.has("source")) {
                    source = jsonObject.getString("source");
                }
                if (jsonObject.has("pagedate")) {
                    pagedate = jsonObject.getString("pagedate");
                }
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }
                if (jsonObject.has("preload")) {
                    preload = jsonObject.getInt("preload");
                }

                if (jsonObject.has("miniimg")) {
                    miniimg = new ArrayList<>();
                    JSONArray miniimgArray = jsonObject.getJSONArray("miniimg");
                    for (int miniImgIndex = 0; miniImgIndex < miniimgArray.length(); miniImgIndex++) {
                        JSONObject miniImage = miniimgArray.getJSONObject(miniImgIndex);
                        String src = "";
                        int imgWidth = 0;
                        int imgHeight = 0;
                        if (miniImage.has("src")) {
                            src = miniImage.getString("src");
                        }
                        if (miniImage.has("imgwidth")) {
                            imgWidth = miniImage.getInt("imgwidth");
                        }
                        if (miniImage.has("imgheight")) {
                            imgHeight = miniImage.getInt("imgheight");
                        }
                        Image image = new Image(imgWidth, imgHeight, src);
                        miniimg.add(image);
                    }

                }
                if (jsonObject.has("lbimg")) {
                    lbimg = new ArrayList<>();
                    JSONArray lbImgArray = jsonObject.getJSONArray("lbimg");

                    for (int lbImgIndex = 0; lbImgIndex < lbImgArray.length(); lbImgIndex++) {
                        JSONObject lbImage = lbImgArray.getJSONObject(lbImgIndex);

                        String src = "";
                        int imgWidth = 0;
                        int imgHeight = 0;
                        if (lbImage.has("src")) {
                            src = lbImage.getString("src");
                        }
                        if (lbImage.has("imgwidth")) {
                            imgWidth = lbImage.getInt("imgwidth");
                        }
                        if (lbImage.has("imgheight")) {
                            imgHeight = lbImage.getInt("imgheight");
                        }
                        Image image = new Image(imgWidth, imgHeight, src);
                        lbimg.add(image);
                    }
                }
                // Only pagedate, bigpic, the image lists, source, topic, type, url and preload
                // come from the JSON here. The remaining constructor arguments are fixed, and a
                // few optional fields are set below when present.
                TopNewsInfo topNewsInfo = new TopNewsInfo(pagedate, bigpic,
                        lbimg,
                        miniimg,
                        0,
                        "",
                        source, "",
                        topic, type, url,
                        0, 0, 0, 0,
                        "-1", "", preload);
                if (jsonObject.has("istuji")) {
                    topNewsInfo.setIstuji(jsonObject.getInt("istuji"));
                }
                if (jsonObject.has("picnums")) {
                    topNewsInfo.setPicnums(jsonObject.getString("picnums"));
                }
                if (jsonObject.has("videonews")) {
                    topNewsInfo.setVideonews(jsonObject.getString("videonews"));
                }
                if (jsonObject.has("comment_count")) {
                    topNewsInfo.setComment_count(jsonObject.getInt("comment_count"));
                }
                if (jsonObject.has("videoalltime")) {
                    topNewsInfo.setVideoalltime(jsonObject.getLong("videoalltime"));
                }
                if (jsonObject.has("video_link")) {
                    topNewsInfo.setVideo_link(jsonObject.getString("video_link"));
                }

                FavoritesItem favoritesItem = new FavoritesItem();
                if (!TextUtils.isEmpty(column)) {
                    favoritesItem.setColumn(column);
                    // The column is read as a number and turned into seconds as (Long.MAX_VALUE −
                    // column) / 1000. Example: column 9223370536854775807 gives 1500000000000 /
                    // 1000 = 1500000000.
                    favoritesItem.setFavoritesTime((Long.MAX_VALUE - Long.parseLong(column)) / 1000);
                } else {
                    //服务端没下发column
                    favoritesItem.setColumn("-1");
                    // Without a column, the item gets "-1" as its column and the current time in
                    // seconds.
                    favoritesItem.setFavoritesTime(System.currentTimeMillis() / 1000);
                }

                favoritesItem.setTopNewsInfo(topNewsInfo);
                // Items equal under FavoritesItem.equals to one already collected are dropped, so
                // the first one is kept.
                if (!newsList.contains(favoritesItem)) {
                    newsList.add(favoritesItem);
                }
            }
        } catch (Exception e) {
        }
        return newsList;
    }

    /**
     * Each instance handles one category's response and writes it into the shared FavoriteEntity.
     * The instance that sees decreasePendingNum return 0 publishes the merged list.
     */
    class FavoriteListSubscriber extends Subscriber<String> {

        final Context context;
        final FavoriteEntity entity;
        final String category;
        final BaseRxSubscriber<List<FavoritesItem>> callback;


        public FavoriteListSubscriber(Context context, String category, FavoriteEntity entity, BaseRxSubscriber<List<FavoritesItem>> callback) {
            this.context = context;
            this.entity = entity;
            this.category = category;
            this.callback = callback;
        }

        @Override
        public void onError(Throwable e) {
            // Only the first failure reaches the callback, guarded by the entity's fail flag. A
            // failing category never calls decreasePendingNum.
            if (!entity.isFetchFail()) {
                callback.postError(e);
                entity.setFetchFail();
            }
        }

        @Override
        public void onNext(String responseJson) {
            handleResponse(responseJson);
        }

        @Override
        public void onCompleted() {
        }

        public void handleResponse(String response) {
            List<FavoritesItem> favoritesList = parseFavorites(context, response);
            // Compared by reference. This matches only because category is one of the literals
            // passed from fetchFavorites; any other value lands in the video list.
            if (category == "meinv") {
                entity.setBeautyFavoriteList(favoritesList);
            } else if (category == "zixun" || category == "tuji") {
                entity.setNewsFavoriteList(favoritesList);
            } else {
                //视频频道
                entity.setVideoFavoriteList(favoritesList);
            }
            int currFetchIndex = entity.decreasePendingNum();
            if (currFetchIndex == 0) {
                //所有收藏夹实体数据组装完毕
                List<FavoritesItem> favoriteList = new ArrayList<>();
                // The merged order is the beauty list, then the news list, then the video list.
                favoriteList.addAll(entity.getBeautyFavoriteList());
                favoriteList.addAll(entity.getNewsFavoriteList());
                favoriteList.addAll(entity.getVideoFavoriteList());
                // The cache is swapped under its own monitor. The same merged list is then saved
                // to the local store and passed to the callback.
                synchronized (favorites) {
                    favorites.clear();
                    favorites.addAll(favoriteList);
                }
                FavoriteManager.getInstance(context).saveList(favoriteList, false);
                callback.load(favoriteList);
            }
        }
    }
}
