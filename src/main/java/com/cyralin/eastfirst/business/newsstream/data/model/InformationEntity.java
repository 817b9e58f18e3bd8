/*
 * Serializable holder for one page of list results: a status and info text, the news list, a
 * count, and separate endkey/newkey, stkey_zixun/lastcol_zixun and stkey_video/lastcol_video
 * pairs. stat, info, splitword and count have no setters, so they are fixed by the all-args
 * constructor. The paging keys, data and splitwordsarr can be overwritten by callers after
 * construction.
 */
package com.cyralin.eastfirst.business.newsstream.data.model;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a news or video list with the keys that ask for the next page.
 */
public class InformationEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable after compatible field
     * changes; changing it makes reading those copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String stat;
    private String info;
    private String endkey;
    private String newkey;
    private String splitword;
    private String stkey_zixun;
    private String lastcol_zixun;
    private String stkey_video;
    private String lastcol_video;
    /**
     * Stored and returned by reference in both the constructor and setData, so a caller that
     * changes the list changes this page's list too.
     */
    private List<NewsEntity> data;
    /**
     * With the no-arg constructor this stays 0 and every reference field stays null, because
     * nothing else sets it.
     */
    private int count;
    /** Split words of the last page, kept with the cached list. */
    private String splitwordsarr;

    public InformationEntity() {
    }

    /**
     * Fills every field except splitwordsarr, which stays null until setSplitwordsarr is called.
     */
    public InformationEntity(String stat, String info, String endkey, String newkey, String splitword,
                             String stkey_zixun, String lastcol_zixun, String stkey_video, String lastcol_video,
                             List<NewsEntity> data, int count) {
        this.stat = stat;
        this.info = info;
        this.endkey = endkey;
        this.newkey = newkey;
        this.splitword = splitword;
        this.stkey_zixun = stkey_zixun;
        this.lastcol_zixun = lastcol_zixun;
        this.stkey_video = stkey_video;
        this.lastcol_video = lastcol_video;
        this.data = data;
        this.count = count;
    }

    public String getStat() {
        return stat;
    }

    public String getInfo() {
        return info;
    }

    public String getEndkey() {
        return endkey;
    }

    public void setEndkey(String endkey) {
        this.endkey = endkey;
    }

    public String getNewkey() {
        return newkey;
    }

    public void setNewkey(String newkey) {
        this.newkey = newkey;
    }

    public String getSplitword() {
        return splitword;
    }

    public String getStkey_zixun() {
        return stkey_zixun;
    }

    public void setStkey_zixun(String stkey_zixun) {
        this.stkey_zixun = stkey_zixun;
    }

    public String getLastcol_zixun() {
        return lastcol_zixun;
    }

    public void setLastcol_zixun(String lastcol_zixun) {
        this.lastcol_zixun = lastcol_zixun;
    }

    public String getStkey_video() {
        return stkey_video;
    }

    public void setStkey_video(String stkey_video) {
        this.stkey_video = stkey_video;
    }

    public String getLastcol_video() {
        return lastcol_video;
    }

    public void setLastcol_video(String lastcol_video) {
        this.lastcol_video = lastcol_video;
    }

    public List<NewsEntity> getData() {
        return data;
    }

    public void setData(List<NewsEntity> data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public String getSplitwordsarr() {
        return splitwordsarr;
    }

    public void setSplitwordsarr(String splitwordsarr) {
        this.splitwordsarr = splitwordsarr;
    }
}
