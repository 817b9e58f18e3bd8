package com.cyralin.eastfirst.business.newsstream.data.model;

/**
 * One row of the news detail list: its kind and what it shows.
 */
public class NewsDetailListInfo {

    /** Row kind: 1 title, 2 comment ... */
    private int type;
    private Object extraObj;

    public NewsDetailListInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getExtraObj() {
        return extraObj;
    }

    public void setExtraObj(Object extraObj) {
        this.extraObj = extraObj;
    }
}
