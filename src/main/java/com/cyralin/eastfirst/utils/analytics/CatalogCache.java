/*
 * Holds a process-wide map from first-level category keys to their subscription entries;
 * setCatalogMap replaces the map whole. loadCatalogs looks up one category and marks each entry as
 * subscribed or not against the user's subscribed channels. Both methods synchronize on the single
 * instance.
 */
package com.cyralin.eastfirst.utils.analytics;

import android.content.Context;

import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅分类缓存：一级分类拼音 → 该分类下的订阅号
 */
public class CatalogCache {

    private static CatalogCache instance;

    private Map<String, List<SubscribtCatalogInfo>> catalogMap = new HashMap<>();

    public static synchronized CatalogCache getInstance() {
        if (instance == null) {
            instance = new CatalogCache();
        }
        return instance;
    }

    public synchronized void setCatalogMap(Map<String, List<SubscribtCatalogInfo>> map) {
        // A null map is stored as an empty map, so lookups never run against null.
        catalogMap = map == null ? new HashMap<String, List<SubscribtCatalogInfo>>() : map;
    }

    /**
     * 分类下的订阅号（按分类 type，取不到时按名称拼音），并按已订阅频道标出订阅状态
     */
    public synchronized List<SubscribtCatalogInfo> loadCatalogs(Context context, TitleInfo category,
                                                                List<TitleInfo> subscribed, List<TitleInfo> all) {
        List<SubscribtCatalogInfo> result = new ArrayList<>();
        if (category == null) {
            return result;
        }
        // The category's type is tried first as the map key.
        List<SubscribtCatalogInfo> list = catalogMap.get(category.getType());
        if (list == null && category.getName() != null) {
            // If the type finds nothing, the category name's pinyin in lower case is tried as a
            // second key.
            list = catalogMap.get(PinyinConverter.toPinyin(category.getName()).toLowerCase());
        }
        if (list == null) {
            return result;
        }
        for (SubscribtCatalogInfo info : list) {
            // The flag is written onto the cached entries themselves, so the map keeps the latest
            // state: 1 when any subscribed channel has the same type, otherwise 0.
            info.setSubscribt(contains(subscribed, info.getType()) ? 1 : 0);
            result.add(info);
        }
        return result;
    }

    private static boolean contains(List<TitleInfo> titles, String type) {
        // A null list or a null type counts as not subscribed.
        if (titles == null || type == null) {
            return false;
        }
        for (TitleInfo title : titles) {
            // Null channels in the list are skipped.
            if (title != null && type.equals(title.getType())) {
                return true;
            }
        }
        return false;
    }
}
