/*
 * Connects a live history view to LiveHistoryLoader, which gets this presenter as its
 * LiveHistoryListener. The loader keeps the paging cursor, so each loadHistory call asks for the
 * next page. The load callbacks hide the indicator and pass the result on when a view is set.
 */
package com.cyralin.eastfirst.business.live.presentation;

import com.cyralin.eastfirst.business.live.data.model.LiveHistoryInfo;
import com.cyralin.eastfirst.business.live.listener.LiveHistoryListener;
import com.cyralin.eastfirst.business.live.network.LiveHistoryLoader;
import com.cyralin.eastfirst.business.live.view.LiveHistoryView;

/**
 * 直播记录（我看过的 / 主播的直播）：分页加载、删除记录
 */
public class LiveHistoryPresenter implements LiveHistoryListener {

    private LiveHistoryView view;
    private LiveHistoryLoader loader;

    public LiveHistoryPresenter(LiveHistoryView view) {
        this.view = view;
        this.loader = new LiveHistoryLoader(this);
    }

    /**
     * 加载下一页（游标保存在 loader 中）
     *
     * @param isAnchor    1 主播的直播，0 我看过的直播
     * @param showLoading 请求期间显示加载框
     */
    public void loadHistory(int isAnchor, String accid, boolean showLoading) {
        if (showLoading && view != null) {
            view.showLoading();
        }
        // The loader keeps the cursor, so calling this again without a new list moves on past the
        // page already shown.
        loader.loadHistory(isAnchor, accid);
    }

    /**
     * @param isAnchor  1 主播的直播，0 我看过的直播
     * @param deleteAll 1 删除全部
     * @param roomKeys  要删除的房间
     */
    public void deleteHistory(int isAnchor, int deleteAll, String roomKeys) {
        // Shows no loading indicator, and this presenter overrides no callback for the delete
        // result.
        loader.postAction(isAnchor, deleteAll, roomKeys);
    }

    @Override
    public void onHistoryLoaded(LiveHistoryInfo info) {
        // hideLoading is called even when showLoading was false for this request.
        if (view != null) {
            view.hideLoading();
            view.onHistoryLoaded(info);
        }
    }

    @Override
    public void onLoadFailed() {
        if (view != null) {
            view.hideLoading();
            view.onLoadFailed();
        }
    }
}
