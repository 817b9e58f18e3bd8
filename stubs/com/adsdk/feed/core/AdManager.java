// Stand-in for a vendor feed-ad manager (com.adsdk.feed.core.AdManager): no ad service is
// reachable, so it attaches no ad to a list.
package com.adsdk.feed.core;

import java.util.List;

import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

public interface AdManager {

    void init();

    void start();

    void attachAds(List<NewsEntity> list, BaiDuAdStatisticsInfo info);
}
