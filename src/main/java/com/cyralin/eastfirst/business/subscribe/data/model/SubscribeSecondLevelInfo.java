/*
 * Serializable catalog entry with title, main type and its pinyin, image, order number and
 * subscribed flag; only the flag has a setter, so it is the one field callers can change.
 */
package com.cyralin.eastfirst.business.subscribe.data.model;

import java.io.Serializable;

/**
 * A catalog inside a subscribe category.
 */
public class SubscribeSecondLevelInfo implements Serializable {

    /**
     * Fixed serial version keeps earlier serialized copies readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String maintype;
    private String maintype_pinyin;
    private String img;
    private int order_num;
    private int isSubscribt;

    public String getTitle() {
        return title;
    }

    public String getMaintype() {
        return maintype;
    }

    public String getMaintype_pinyin() {
        return maintype_pinyin;
    }

    public String getImg() {
        return img;
    }

    public int getOrder_num() {
        return order_num;
    }

    public int getIsSubscribt() {
        return isSubscribt;
    }

    public void setIsSubscribt(int isSubscribt) {
        this.isSubscribt = isSubscribt;
    }
}
