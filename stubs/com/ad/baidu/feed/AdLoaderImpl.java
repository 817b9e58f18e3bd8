// Stand-in for a vendor feed-ad SDK loader (com.ad.baidu.feed.AdLoaderImpl): no ad service is
// reachable, so loadAd always answers "no ad" (null).
package com.ad.baidu.feed;

import android.content.Context;

import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

public class AdLoaderImpl implements AdLoader {

    private final Context context;
    private boolean initialized;

    public AdLoaderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        initialized = true;
    }

    @Override
    public void destroy() {
        initialized = false;
    }

    @Override
    public NewsEntity loadAd(BaiDuAdStatisticsInfo info) {
        return null;
    }
}
