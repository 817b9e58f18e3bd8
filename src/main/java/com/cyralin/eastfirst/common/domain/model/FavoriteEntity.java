package com.cyralin.eastfirst.common.domain.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The favourites fetched per column, with the count of fetches still running.
 */
public class FavoriteEntity {

    private List<FavoritesItem> newsFavoriteList;
    private List<FavoritesItem> videoFavoriteList;
    private List<FavoritesItem> beautyFavoriteList;
    private AtomicInteger pendingNum;
    private boolean fetchFail;

    public FavoriteEntity() {
        pendingNum = new AtomicInteger();
    }

    public int incrementAndGetPendingNum() {
        return pendingNum.incrementAndGet();
    }

    public int decreasePendingNum() {
        return pendingNum.decrementAndGet();
    }

    public void setFetchFail() {
        fetchFail = true;
    }

    public List<FavoritesItem> getNewsFavoriteList() {
        return newsFavoriteList;
    }

    public void setNewsFavoriteList(List<FavoritesItem> newsFavoriteList) {
        this.newsFavoriteList = newsFavoriteList;
    }

    public List<FavoritesItem> getVideoFavoriteList() {
        return videoFavoriteList;
    }

    public void setVideoFavoriteList(List<FavoritesItem> videoFavoriteList) {
        this.videoFavoriteList = videoFavoriteList;
    }

    public List<FavoritesItem> getBeautyFavoriteList() {
        return beautyFavoriteList;
    }

    public void setBeautyFavoriteList(List<FavoritesItem> beautyFavoriteList) {
        this.beautyFavoriteList = beautyFavoriteList;
    }

    public boolean isFetchFail() {
        return fetchFail;
    }
}
