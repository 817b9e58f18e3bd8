// Stand-in for a vendor feed-ad SDK loader (com.ad.baidu.feed.AdLoader): no ad service is
// reachable, so it delivers no ad.
package com.ad.baidu.feed;

import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

public interface AdLoader {

    void init();

    void destroy();

    /** @return the ad to show, or null when there is none */
    NewsEntity loadAd(BaiDuAdStatisticsInfo info);
}
