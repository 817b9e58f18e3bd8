/*
 * Sits on top of ShareCallback. The presenter-facing favorite, font and share methods forward to
 * hooks with empty defaults, so a page overrides only the hooks it needs. shareNews passes all
 * seven arguments in the same order to onShare, and onShareComplete leads to showShareLoginTip
 * rather than onShareSuccess.
 */
package com.cyralin.eastfirst.business.newsdetail.view;

import com.cyralin.eastfirst.common.view.fragemnt.ShareCallback;

/**
 * 专题页、视频详情页的收藏 / 分享 / 字体回调。
 * showFavorited 表示已收藏，showUnfavorited 表示未收藏，openFontSettings 打开字体设置。
 */
public interface NewsDetailView extends ShareCallback {

    /** 当前新闻已收藏 */
    default void showFavorited() {
        onFavoriteAdded();
    }

    /** 当前新闻未收藏 */
    default void showUnfavorited() {
        onFavoriteRemoved();
    }

    /** 打开字体设置 */
    default void openFontSettings() {
        showFontSettingDialog();
    }

    default void onFavoriteAdded() {
    }

    default void onFavoriteRemoved() {
    }

    default void showFontSettingDialog() {
    }

    @Override
    default void shareNews(String title, String desc, String imageUrl, String commentUrl, String newsUrl,
                           String floatTitle, String floatText) {
        onShare(title, desc, imageUrl, commentUrl, newsUrl, floatTitle, floatText);
    }

    @Override
    default void onShareComplete() {
        showShareLoginTip();
    }

    /**
     * This seven-argument onShare is a separate overload from the no-argument onShare below, and
     * shareNews reaches only this one.
     */
    default void onShare(String title, String desc, String imageUrl, String commentUrl, String newsUrl,
                         String floatTitle, String floatText) {
    }

    default void onShareSuccess() {
    }

    default void onShareCancel() {
    }

    default void showShareLoginTip() {
    }

    default void openMoreComments() {
    }

    default void onFavoriteClick() {
    }

    default void onLoadStarted() {
    }

    default void onLoadFinished() {
    }

    /* 底部评论栏与相关列表的操作 */

    default void onShare() {
    }

    default void onEnshrine() {
    }

    default void onCommentButtonClick() {
    }

    default void onItemClicked(int position) {
    }

    default void onItemSelected(int which) {
    }

    default void onLoadFailed() {
    }

    default void onLoadComplete() {
    }
}
