/*
 * Callbacks the anchor info presenter uses for loading state, anchor info, and the follow result.
 */
package com.cyralin.eastfirst.business.live.view;

import com.cyralin.eastfirst.business.live.data.model.LiveAnchorInfo;

/**
 * 主播信息视图
 */
public interface AnchorInfoView {

    void showLoading();

    void hideLoading();

    void showLoadFailed();

    void onAnchorInfoLoaded(LiveAnchorInfo anchorInfo);

    void onFollowToggled();

    void onFollowFailed();
}
