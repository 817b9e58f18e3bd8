package com.cyralin.eastfirst.business.newdspad.data;

import android.content.Context;

/**
 * DSP 广告的本地存储，DspAdManager 持有；DSP 广告服务不在本工程内，
 * 这里只保留 DspAdManager 用到的部分（构造和监听接口）。
 */
public class DspAdStore {

    private final Context context;

    public DspAdStore(Context context) {
        this.context = context;
    }

    /**
     * 广告数据变化的监听
     */
    public interface DspAdListener {
    }
}
