/*
 * Serializable pair of the category list and a map from a string key to catalog lists, both set
 * once in the constructor and read through getters.
 */
package com.cyralin.eastfirst.business.subscribe.data.model;

import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The subscribe categories with their catalogs, as cached.
 */
public class SubCatagoryAndCatalogtInfo implements Serializable {

    /**
     * Fixed serial version keeps earlier serialized copies readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private List<TitleInfo> catagorys;
    private Map<String, List<SubscribtCatalogInfo>> catalogs;

    /**
     * Stores the given list and map as they are, without copying them.
     */
    public SubCatagoryAndCatalogtInfo(List<TitleInfo> catagorys, Map<String, List<SubscribtCatalogInfo>> catalogs) {
        this.catagorys = catagorys;
        this.catalogs = catalogs;
    }

    public List<TitleInfo> getCatagorys() {
        return catagorys;
    }

    public Map<String, List<SubscribtCatalogInfo>> getCatalogs() {
        return catalogs;
    }
}
