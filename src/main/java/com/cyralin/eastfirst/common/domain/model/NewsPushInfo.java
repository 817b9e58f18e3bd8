/*
 * Read-only push payload: the news url and content, plus preload and push_type as ints, all filled
 * by deserialization since there are no setters.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * A pushed news item.
 */
public class NewsPushInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String content;
    private int preload;
    /** 1 opens the news at once. */
    private int push_type;

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public int getPreload() {
        return preload;
    }

    public int getPush_type() {
        return push_type;
    }
}
