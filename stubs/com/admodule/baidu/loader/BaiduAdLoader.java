// Stand-in for a vendor ad-module loader (com.admodule.baidu.loader.BaiduAdLoader; a = load one
// ad). No ad service is reachable, so it delivers no ad.
package com.admodule.baidu.loader;

import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

public interface BaiduAdLoader {

    /** @return the ad to show, or null when there is none */
    NewsEntity a(BaiDuAdStatisticsInfo info);
}
