/*
 * Callbacks for paged follow and fan lists, plus row-level follow changes reported by position.
 */
package com.cyralin.eastfirst.business.live.view;

import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;

/**
 * 关注、粉丝列表视图
 */
public interface LiveFanView {

    void showLoading();

    void hideLoading();

    void onFansLoaded(LiveFanInfo info);

    void onLoadFailed();

    void onFollowChanged(int position);

    void onFollowFailed(int position);
}
