package com.oa.eastfirst.domain;

import java.io.Serializable;

/**
 * A channel as an older version cached it; the channel managers convert it when they read the cache.
 */
public class TitleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String name;
    private String url;
    private Integer selected;
    private String maintype;
    private int columntype;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Integer getSelected() {
        return selected;
    }

    public String getMaintype() {
        return maintype;
    }

    public int getColumntype() {
        return columntype;
    }
}
