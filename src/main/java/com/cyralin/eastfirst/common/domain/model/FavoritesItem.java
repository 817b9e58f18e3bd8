/*
 * Holds one saved news item with the column it was saved under, the time it was saved and its tick
 * state in the list's edit mode. equals and hashCode both go by the wrapped TopNewsInfo alone, so
 * two items for the same news count as one in a set or list lookup, whatever their column, time or
 * tick.
 */
package com.cyralin.eastfirst.common.domain.model;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;

import java.io.Serializable;

/**
 * A favourite news with the column it is kept in. Items are the same when their news are.
 */
public class FavoritesItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private TopNewsInfo topNewsInfo;
    private String column;
    private long favoritesTime;
    /** Ticked in the edit mode of the list. */
    private boolean selected;

    public FavoritesItem() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An item with no news never equals another item, not even one that also has none, though
        // both hash to 0; only the same instance matches it.
        if (!(o instanceof FavoritesItem) || topNewsInfo == null) {
            return false;
        }
        return topNewsInfo.equals(((FavoritesItem) o).topNewsInfo);
    }

    @Override
    public int hashCode() {
        return topNewsInfo == null ? 0 : topNewsInfo.hashCode();
    }

    public TopNewsInfo getTopNewsInfo() {
        return topNewsInfo;
    }

    public void setTopNewsInfo(TopNewsInfo topNewsInfo) {
        this.topNewsInfo = topNewsInfo;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public long getFavoritesTime() {
        return favoritesTime;
    }

    public void setFavoritesTime(long favoritesTime) {
        this.favoritesTime = favoritesTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
