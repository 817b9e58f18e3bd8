/*
 * Sends anchor-info and follow requests through one LiveFollowRequester. The requester calls the
 * public on* methods below with the results, and those forward them to the view only while it is
 * set. Only the info request shows a loading indicator; follow results call the view's follow
 * callbacks directly.
 */
package com.cyralin.eastfirst.business.live.presenter;

import com.cyralin.eastfirst.business.live.data.model.LiveAnchorInfo;
import com.cyralin.eastfirst.business.live.network.LiveFollowRequester;
import com.cyralin.eastfirst.business.live.view.AnchorInfoView;

/**
 * 主播信息与关注：请求主播资料、关注或取消关注，结果交给视图
 */
public class LiveAnchorPresenter {

    /**
     * Protected so that subclasses such as AnchorInfoPresenter can reach the view.
     */
    protected AnchorInfoView view;
    private LiveFollowRequester requester;

    public LiveAnchorPresenter(AnchorInfoView view) {
        this.view = view;
    }

    /**
     * The requester is created on first use and then shared by both kinds of request. A presenter
     * that never sends a request creates none.
     */
    private LiveFollowRequester getRequester() {
        if (requester == null) {
            requester = new LiveFollowRequester(this);
        }
        return requester;
    }

    /**
     * 主播信息
     */
    public void requestAnchorInfo(String ownerAccId) {
        if (view != null) {
            view.showLoading();
        }
        getRequester().requestAnchor(ownerAccId);
    }

    /**
     * 关注或取消关注
     *
     * @param type     "follow" 或 "cancel"
     * @param anchorId 主播账号ID
     */
    public void follow(String type, String anchorId) {
        getRequester().follow(type, anchorId);
    }

    public void onAnchorInfoLoaded(LiveAnchorInfo liveAnchorInfo) {
        if (view != null) {
            view.hideLoading();
            view.onAnchorInfoLoaded(liveAnchorInfo);
        }
    }

    public void onAnchorInfoFailed() {
        if (view != null) {
            view.hideLoading();
            view.showLoadFailed();
        }
    }

    /**
     * No new anchor info is fetched here; the view updates the follow state itself.
     */
    public void onFollowSuccess() {
        if (view != null) {
            view.onFollowToggled();
        }
    }

    public void onFollowFailed() {
        if (view != null) {
            view.onFollowFailed();
        }
    }
}
