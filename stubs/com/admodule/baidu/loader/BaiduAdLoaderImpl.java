// Stand-in for a vendor ad-module loader (com.admodule.baidu.loader.BaiduAdLoaderImpl): no ad
// service is reachable, so it always answers "no ad" (null).
package com.admodule.baidu.loader;

import android.content.Context;

import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

public class BaiduAdLoaderImpl implements BaiduAdLoader {

    private final Context context;

    public BaiduAdLoaderImpl(Context context) {
        this.context = context;
    }

    @Override
    public NewsEntity a(BaiDuAdStatisticsInfo info) {
        return null;
    }
}
