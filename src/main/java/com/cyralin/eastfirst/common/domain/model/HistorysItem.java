/*
 * Serializable record of one read news: its topic, url, type, picture count as text, two int flags
 * and the time it was read.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * One read news of the history.
 */
public class HistorysItem implements Serializable {

    /**
     * Changing this value makes histories serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String topic;
    private String url;
    private String type;
    private int istuji;
    private String picnums;
    private int preload;
    /**
     * A long with no unit fixed here; it stays 0 until setReadTime is called.
     */
    private long readTime;

    public HistorysItem() {
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIstuji() {
        return istuji;
    }

    public void setIstuji(int istuji) {
        this.istuji = istuji;
    }

    public String getPicnums() {
        return picnums;
    }

    public void setPicnums(String picnums) {
        this.picnums = picnums;
    }

    public void setPreload(int preload) {
        this.preload = preload;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
}
