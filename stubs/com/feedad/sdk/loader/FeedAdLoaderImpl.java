// Stand-in for a vendor feed-ad loader (com.feedad.sdk.loader.FeedAdLoaderImpl): no ad service
// is reachable, so attachAds leaves the list as it is.
package com.feedad.sdk.loader;

import android.content.Context;

import java.util.List;

import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

public class FeedAdLoaderImpl implements FeedAdLoader {

    private final Context context;

    public FeedAdLoaderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void preloadAds() {
    }

    @Override
    public void attachAds(List<NewsEntity> list, boolean refresh, BaiDuAdStatisticsInfo info) {
        // no ad is delivered
    }
}
