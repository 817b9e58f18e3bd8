// Stand-in for a vendor feed-ad loader (com.feedad.sdk.loader.FeedAdLoader): no ad service is
// reachable, so it attaches no ad to a list.
package com.feedad.sdk.loader;

import java.util.List;

import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

public interface FeedAdLoader {

    void preloadAds();

    void attachAds(List<NewsEntity> list, boolean refresh, BaiDuAdStatisticsInfo info);
}
