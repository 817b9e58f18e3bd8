/*
 * One callback delivers a loaded page of history and the other reports a failed load.
 */
package com.cyralin.eastfirst.business.live.listener;

import com.cyralin.eastfirst.business.live.data.model.LiveHistoryInfo;

/**
 * 直播记录加载回调，info 为 null 表示没有更多记录
 */
public interface LiveHistoryListener {

    void onHistoryLoaded(LiveHistoryInfo info);

    void onLoadFailed();
}
