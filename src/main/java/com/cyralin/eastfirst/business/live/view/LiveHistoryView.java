/*
 * Callbacks for showing paged live history results and load failures.
 */
package com.cyralin.eastfirst.business.live.view;

import com.cyralin.eastfirst.business.live.data.model.LiveHistoryInfo;

/**
 * 直播记录视图
 */
public interface LiveHistoryView {

    void showLoading();

    void hideLoading();

    void onHistoryLoaded(LiveHistoryInfo info);

    void onLoadFailed();
}
