package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * What every news item has, whichever list it comes from: its address, kind and how its detail
 * page loads. The preloader keeps the fetched page in htmldata. Two items are the same news when
 * their urls are.
 */
public class BaseNewsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String url;
    protected String type;
    /** 0 opens the web page; other values render the detail from preloaded data. */
    protected int preload;
    protected int istuji;
    protected String picnums;
    protected int issptopic;
    /** The preloaded detail page; kept in memory and in NewsCache only. */
    protected transient String htmldata;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPreload() {
        return preload;
    }

    public void setPreload(int preload) {
        this.preload = preload;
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

    public int getIssptopic() {
        return issptopic;
    }

    public void setIssptopic(int issptopic) {
        this.issptopic = issptopic;
    }

    public String getHtmldata() {
        return htmldata;
    }

    public void setHtmldata(String htmldata) {
        this.htmldata = htmldata;
    }

    /** Whether the detail page is rendered from preloaded data, so it is worth preloading. */
    public boolean isNativeload() {
        return preload != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseNewsInfo) || url == null) {
            return false;
        }
        return url.equals(((BaseNewsInfo) o).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
