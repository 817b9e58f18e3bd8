/*
 * Collects favourites that arrive from several fetches into one object. pendingNum is an
 * AtomicInteger, so callbacks on different threads can count up and down without locks. A return
 * of 0 from decreasePendingNum means every increment has been matched. Any failure sets fetchFail.
 */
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
    /**
     * Once set it stays true, because nothing in this class clears it.
     */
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

    /** 资讯（zixun）和图集（tuji）两个请求的结果都交到这里，合成一个列表 */
    public void setNewsFavoriteList(List<FavoritesItem> newsFavoriteList) {
        // Example: a first call with 3 items stores that list itself; a second call with 2 builds
        // a new 5-item list and leaves both inputs untouched. Passing null resets the field to
        // null.
        if (this.newsFavoriteList == null || newsFavoriteList == null) {
            this.newsFavoriteList = newsFavoriteList;
        } else {
            this.newsFavoriteList = new java.util.ArrayList<FavoritesItem>(this.newsFavoriteList);
            this.newsFavoriteList.addAll(newsFavoriteList);
        }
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
