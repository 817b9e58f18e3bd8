/*
 * Holds the fields of one cached news list page and exposes them only through getters. No
 * constructor or setter assigns them, so values can only arrive by deserialization or reflection.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A news list page as an older version cached it; NewsStreamRepository converts it when it reads the cache.
 */
public class InformationEntity implements Serializable {

    /**
     * Fixed at 1L. Java deserialization rejects a stream whose stored serialVersionUID differs, so
     * changing this value makes pages already cached unreadable.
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
     * Each NewsEntity is serialized along with the page, so NewsEntity must stay Serializable for
     * the page to be written or read.
     */
    private List<NewsEntity> data;
    private int count;

    public String getStat() {
        return stat;
    }

    public String getInfo() {
        return info;
    }

    public String getEndkey() {
        return endkey;
    }

    public String getNewkey() {
        return newkey;
    }

    public String getSplitword() {
        return splitword;
    }

    public String getStkey_zixun() {
        return stkey_zixun;
    }

    public String getLastcol_zixun() {
        return lastcol_zixun;
    }

    public String getStkey_video() {
        return stkey_video;
    }

    public String getLastcol_video() {
        return lastcol_video;
    }

    public List<NewsEntity> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }
}
