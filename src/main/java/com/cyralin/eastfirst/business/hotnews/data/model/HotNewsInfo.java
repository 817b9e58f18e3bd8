package com.cyralin.eastfirst.business.hotnews.data.model;

import java.util.List;

/**
 * Reply of the hot news list.
 */
public class HotNewsInfo {

    private List<TopNewsInfo> data;

    public List<TopNewsInfo> getData() {
        return data;
    }
}
