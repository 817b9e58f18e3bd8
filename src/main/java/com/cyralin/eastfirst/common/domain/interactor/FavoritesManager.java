/*
 * Keeps favorites in step between the local favorites store and the server, through one lazily
 * created shared instance. Adding an item marks its url as pending in pendingByUrl, so isFavorited
 * reports it at once. Online, the add is reported to the server, and FavoriteAddCallback later
 * either stores the item locally with the returned column or, if the item was removed meanwhile,
 * deletes it on the server again. Offline, adds and removals touch only the local store. Removing
 * a stored item sends a server delete when online, and the instance listens on NotifyCenter so it
 * can refetch favorites.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoriteManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FavoritesManager implements Observer{


    /**
     * Cache filled from the local store by loadFavorites (offline) and reloadFavorites.
     * removeFavorite searches it for the item's column.
     */
    private List<FavoritesItem> favorites;
    // Favorites being added whose server result is still pending, keyed by url
    private Map<String, TopNewsInfo> pendingByUrl;
    private static FavoritesManager instance;

    private FavoritesManager() {
        resetData();
        // Runs only when the instance is first created, so there is a single registration; nothing
        // here unregisters it.
        NotifyCenter.getInstance().addObserver(this);
    }

    public static FavoritesManager getInstance() {
        if (instance == null) {
            instance = new FavoritesManager();
        }
        return instance;
    }


    /**
     * Replaces both collections with new empty ones. A pending add dropped this way makes
     * FavoriteAddCallback treat it as cancelled and delete it on the server.
     */
    public void resetData() {
        favorites = new ArrayList<FavoritesItem>();
        pendingByUrl = new HashMap<String, TopNewsInfo>();
    }



    /**
     * Online, the list is cleared and FavoriteLoader fetches from the server, with back passed on
     * to it. Offline, the local store's rows fill the list and back receives that list.
     */
    public void loadFavorites(boolean needRefresh, CommentCallback back) {
        favorites.clear();

        if(AccountManager.getInstance(AppUtils.getContext()).isOnLine()){
            FavoriteLoader loader = new FavoriteLoader();
            loader.fetchFavorites(AppUtils.getContext(), back);
        }else {
            favorites.addAll(FavoriteManager.getInstance(AppUtils.getContext()).getAll());
            Log.e("tag", "size======>" + favorites.size());
            for (int i = 0; i < favorites.size(); i++) {
                Log.e("tag", "===>" + favorites.get(i).getTopNewsInfo().getType());
            }

            if (back != null) {
                back.OnSucess(favorites);
            }
        }
    }

    public void reloadFavorites() {
        favorites.clear();
        favorites.addAll(FavoriteManager.getInstance(AppUtils.getContext()).getAll());
    }

    /**
     * True while an add is still pending as well as once the item is stored, so the item shows as
     * favorited during the server round trip. A null url never counts as pending.
     */
    public boolean isFavorited(TopNewsInfo topNewsInfo) {
        if (topNewsInfo == null) {
            return false;
        }
        boolean favorited = FavoriteManager.getInstance(AppUtils.getContext()).contains(topNewsInfo);
        boolean pendingAdd = false;
        if (pendingByUrl != null && topNewsInfo.getUrl() != null) {
            pendingAdd = pendingByUrl.containsKey(topNewsInfo.getUrl());
        }
        return favorited || pendingAdd;
    }

    public void removeFavorite(TopNewsInfo topNewsInfo, CommentCallback back) {
        if (topNewsInfo == null) {
            return;
        }

        // A pending add is only cancelled locally
        if (pendingByUrl.containsKey(topNewsInfo.getUrl())) {
            // Dropping the url is enough here: when the server reply arrives, FavoriteAddCallback
            // finds the url missing and deletes the favorite on the server using the returned
            // column.
            pendingByUrl.remove(topNewsInfo.getUrl());

            if (back != null) {
                back.OnSucess(true);
            }

            return;
        }

        // Refreshes the cache from the local store so the matching item's column is current.
        reloadFavorites();
        List<FavoritesItem> list = new ArrayList<FavoritesItem>();
        if(AccountManager.getInstance(AppUtils.getContext()).isOnLine()){
            for (int i = 0; i < favorites.size(); i++) {
                FavoritesItem item = favorites.get(i);
                // Matching relies on TopNewsInfo.equals, and only the first match is sent.
                if (topNewsInfo.equals(item.getTopNewsInfo())) {
                    list.add(item);
                    break;
                }
            }

            // Online with no stored match, the method returns without touching the local store and
            // without calling back.
            if (list.size() == 0) {
                return;
            }

            DeleteFavoritesInteractor dfi = new DeleteFavoritesInteractor();
            dfi.deleteFavorites(AppUtils.getContext(), list, null);
        }
        // The local row is removed right after the delete is queued, without waiting for the
        // server reply; no caller callback was passed for that request.
        FavoriteManager.getInstance(AppUtils.getContext()).remove(topNewsInfo);
        // Video items (videonews "1") skip the -10 broadcast; every other item sends it.
        if(!"1".equals(topNewsInfo.getVideonews())) {
            NotifyCenter.getInstance().notifyObservers(-10);
        }

        if (back != null) {
            back.OnSucess(true);
        }
    }

    public void addFavorite(TopNewsInfo topNewsInfo, CommentCallback back) {
        if (topNewsInfo == null) {
            return;
        }

        // The url is marked pending before branching, so isFavorited returns true right away on
        // both paths.
        pendingByUrl.put(topNewsInfo.getUrl(), topNewsInfo);
        if(AccountManager.getInstance(AppUtils.getContext()).isOnLine()){
            // Online, back is told of success before the request is sent. The real outcome only
            // changes pendingByUrl and the local store.
            if (back != null) {
                back.OnSucess(true);
            }
            NewsReportInteractor interactor = new NewsReportInteractor();
            // The add callback gets no dialog and no caller callback.
            FavoriteAddCallback favoriteAddCallback = new FavoriteAddCallback(AppUtils.getContext(), topNewsInfo, null);
            interactor.reportNewsClick(AppUtils.getContext(), topNewsInfo.getUrl(), topNewsInfo, favoriteAddCallback);
            if(!"1".equals(topNewsInfo.getVideonews())){
                NotifyCenter.getInstance().notifyObservers(-10);
            }
        }else{
            Log.e("tag","faType==>" + topNewsInfo.getType());
            // Offline adds are stored with an empty column, and persistFavorite clears the pending
            // mark.
            persistFavorite(true, topNewsInfo, "");

            if (back != null) {
                back.OnSucess(true);
            }
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NotifyMsgEntity) {
            NotifyMsgEntity msg = (NotifyMsgEntity)data;
            int code = msg.getCode();
            // Only a NotifyMsgEntity with code 0 triggers a refetch from the server; any other
            // payload is ignored.
            if (code == 0) {
                favorites.clear();
                new FavoriteLoader().fetchFavorites(AppUtils.getContext(), new DialogResponseCallback(AppUtils.getContext(), null));
            }
        }
    }

    /**
     * Writes the item to the local store with its column first, then clears its pending mark.
     */
    public void persistFavorite(boolean isSyncRemote, TopNewsInfo topNewsInfo, String column) {
        if (topNewsInfo == null) {
            return;
        }
        FavoriteManager.getInstance(AppUtils.getContext()).add(column, topNewsInfo);
        pendingByUrl.remove(topNewsInfo.getUrl());

        if(!"1".equals(topNewsInfo.getVideonews())){
            NotifyCenter.getInstance().notifyObservers(-10);
        }
    }

    /**
     * Handles the reply to the add request. Its success value is the column that ReportCallback
     * forwards.
     */
    class FavoriteAddCallback extends DialogResponseCallback{

        TopNewsInfo topNewsInfo;

        public FavoriteAddCallback(Context context, TopNewsInfo topNewsInfo, Dialog dialog) {
            super(context, dialog);
            this.topNewsInfo = topNewsInfo;
        }

        @Override
        public boolean OnSucess(Object sucessData) {

            // This is the column the server assigned; it is used either to store the item or to
            // delete it again.
            String column = (String) sucessData;

            // Cancelled while the request was running: delete it on the server again
            if (!pendingByUrl.containsKey(topNewsInfo.getUrl())) {
                // The delete needs the column, so a FavoritesItem is built from the reply rather
                // than read from the store, where this item was never written.
                List<FavoritesItem> list = new ArrayList<FavoritesItem>();
                FavoritesItem favoritesItem = new FavoritesItem();
                favoritesItem.setColumn(column);
                favoritesItem.setTopNewsInfo(topNewsInfo);
                list.add(favoritesItem);

                DeleteFavoritesInteractor dfi = new DeleteFavoritesInteractor();
                dfi.deleteFavorites(AppUtils.getContext(), list, null);
                return super.OnSucess(sucessData);
            }

            persistFavorite(true, topNewsInfo, column);

            return super.OnSucess(sucessData);
        }

        @Override
        public boolean onError(int code) {
            // Each error path clears the pending mark and writes nothing locally, so isFavorited
            // falls back to the local store's answer.
            pendingByUrl.remove(topNewsInfo.getUrl());
            return super.onError(code);
        }

        @Override
        public boolean onError(String msg) {
            pendingByUrl.remove(topNewsInfo.getUrl());
            return super.onError(msg);
        }

        @Override
        public boolean onError(int code, String msg) {
            pendingByUrl.remove(topNewsInfo.getUrl());
            return super.onError(code, msg);
        }

        @Override
        public boolean onNotWorkError() {
            Log.e("tag","remove====>" + topNewsInfo.getUrl() + " "+topNewsInfo.getTopic());
            pendingByUrl.remove(topNewsInfo.getUrl());
            return super.onNotWorkError();
        }
    }

}
