/*
 * Serializable catalog that can be subscribed, with title, type, image, main type, order, category
 * type, search flag, subscribed flag, index and level. The full constructor sets every field
 * except level; the empty constructor leaves strings null and ints 0. Category type and subscribed
 * flag can be set but not read back, and index and level have neither getter nor setter.
 */
package com.cyralin.eastfirst.business.subscribe.data.model;

import java.io.Serializable;

/**
 * One subscribable catalog (a channel one can add).
 */
public class SubscribtCatalogInfo implements Serializable {

    /**
     * Fixed serial version keeps earlier serialized copies readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String type;
    private String img;
    private String maintype;
    private int order;
    private String catagory_type;
    private int isSearch;
    private int subscribt;
    private int index;
    private int level;

    public SubscribtCatalogInfo() {
    }

    /**
     * Assigns the nine arguments to the fields of the same names in order; level stays at its
     * default 0.
     */
    public SubscribtCatalogInfo(String title, String type, String img, String maintype, int order, String catagory_type,
                                int isSearch, int subscribt, int index) {
        this.title = title;
        this.type = type;
        this.img = img;
        this.maintype = maintype;
        this.order = order;
        this.catagory_type = catagory_type;
        this.isSearch = isSearch;
        this.subscribt = subscribt;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMaintype() {
        return maintype;
    }

    public void setMaintype(String maintype) {
        this.maintype = maintype;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCatagory_type(String catagory_type) {
        this.catagory_type = catagory_type;
    }

    public int getIsSearch() {
        return isSearch;
    }

    public void setIsSearch(int isSearch) {
        this.isSearch = isSearch;
    }

    public void setSubscribt(int subscribt) {
        this.subscribt = subscribt;
    }
}
