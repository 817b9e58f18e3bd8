/*
 * Presenter carries only lifecycle hooks. The presenter-facing defaults of NewsDetailView forward
 * through chains of other defaults that end in empty hooks, some after several hops. For example,
 * hideLoading goes through resetLoadingState and hideNativeLoading to onLoadFinished. Overriding a
 * middle link, such as onLoadFailed, cuts off the hooks behind it (showLoadFailed) unless the
 * override calls them itself.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.detailpage;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * 详情页契约：NewsDetailPresenter 通过 NewsDetailView 驱动页面。
 * 页面（NewsDetailHardwareActivity、NewsDetailImageNewsActivity 的监听）只实现自己关心的回调，
 * presenter 调用的方法默认转给这些回调。
 */
public interface NewsDetailContract {

    interface Presenter {
        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }

    interface NewsDetailView {

        /* ---------- presenter 调用 ---------- */

        /** 显示原始网页 */
        default void showOnlineLayout() {
            showOriginalPage();
        }

        /** 显示本地(离线)页面 */
        default void showOfflineLayout() {
            showNativePage();
        }

        /** 0 夜间，1 白天 */
        default void updateTheme(int theme) {
            // The theme value goes unchanged through applyTheme to onDisplayModeChanged, so that
            // hook also gets 0 for night and 1 for day.
            applyTheme(theme);
        }

        default void showSimpleToolbar() {
            hideFunctionArea();
        }

        default void showNewsToolbar(int preload) {
            updateFunctionArea(preload);
        }

        default void showFavorited() {
            onFavorited();
        }

        default void showUnfavorited() {
            onUnfavorited();
        }

        /** 标题栏的设置按钮（"配置页面弹窗"）经 presenter.showConfigDialog 到这里 */
        default void openConfigDialog() {
            // Ends in the empty showConfigDialog hook, so the dialog opens only on pages that
            // override it.
            showConfigDialog();
        }

        default void showShareTip(int position) {
            // Show and hide go through updateShareButtons and animateShareButton, which can be
            // overridden on their own. The position reaches showShareButton or hideShareButton
            // unchanged.
            updateShareButtons(position);
        }

        default void hideShareTip(int position) {
            animateShareButton(position);
        }

        default void onTextSizeChanged() {
        }

        /** 显示分享按钮（视频详情页关闭） */
        default void updateShareButtons(int position) {
            showShareButton(position);
        }

        /** 收起分享按钮（视频详情页关闭） */
        default void animateShareButton(int position) {
            hideShareButton(position);
        }

        default void setTextSizeLevel(int level) {
        }

        /** 在线页面开始加载 */
        default void showLoading() {
            onLoadStarted();
        }

        default void setProgress(int progress) {
            onLoadProgress(progress);
        }

        /** 本地页面加载结束 */
        default void hideLoading() {
            // Reaches onLoadFinished three hops later, so overriding resetLoadingState or
            // hideNativeLoading also changes what hideLoading does.
            resetLoadingState();
        }

        default void resetLoadingState() {
            hideNativeLoading();
        }

        /** 本地页面加载中 */
        default void showPreloading() {
            // Reaches onLoadStarted through showNativeLoading, so a page that overrides only
            // onLoadStarted cannot tell showLoading from showPreloading.
            showNativeLoading();
        }

        default void showError() {
            onLoadFailed();
        }

        /** 文章加载完，显示底部评论栏 */
        default void showDetailFooter() {
            // Calls onCommentCountLoaded before showCommentBar; a page overriding both sees them
            // in this order.
            onCommentCountLoaded();
            showCommentBar();
        }

        default void onOnlineLoadComplete() {
            // Online and offline completion both end in onLoadFinished, which hideLoading also
            // reaches, so that hook cannot tell which path called it.
            onLoadFinished();
        }

        default void onOfflineLoadComplete() {
            onLoadFinished();
        }

        default void showRelatedNews(List<NewsEntity> newsList) {
            setTopNewsData(newsList);
        }

        default void onRelease() {
            releaseWebView();
        }

        default void onContentLoaded() {
        }

        /* ---------- 页面回调 ---------- */

        default void onFavorited() {
            // showFavorited reaches this and then onFavoriteAdded, so a page can override at
            // either level.
            onFavoriteAdded();
        }

        default void onUnfavorited() {
            onFavoriteRemoved();
        }

        default void onFavoriteAdded() {
        }

        default void onFavoriteRemoved() {
        }

        default void setTopNewsData(List<NewsEntity> newsList) {
            // Null and empty lists both go to onRecommendListEmpty, so onRecommendListLoaded
            // always gets at least one item.
            if (newsList == null || newsList.isEmpty()) {
                onRecommendListEmpty();
            } else {
                onRecommendListLoaded(newsList);
            }
        }

        default void onRecommendListLoaded(List<NewsEntity> newsEntityList) {
        }

        default void onRecommendListEmpty() {
        }

        default void onRecommendListFailed() {
        }

        default void onLoadStateChanged(int state) {
        }

        default void applyTheme(int theme) {
            onDisplayModeChanged(theme);
        }

        default void onDisplayModeChanged(int mode) {
        }

        default void onFontSizeChanged(int size) {
        }

        default void onReadModeChanged(int mode) {
        }

        default void onSubscribeStateChanged(int state) {
        }

        default void onContentShown() {
        }

        default void onContentHidden() {
        }

        default void onPageLoaded() {
        }

        default void onLoadStarted() {
        }

        default void onLoadProgress(int progress) {
        }

        default void onLoadFinished() {
        }

        default void onLoadFailed() {
            // Reached from showError and also overridable by itself; an override that skips the
            // default leaves showLoadFailed unreached.
            showLoadFailed();
        }

        /** 页面加载失败 */
        default void showLoadFailed() {
        }

        default void showCommentBar() {
        }

        default void onRetry() {
        }

        default void onExtraLoaded() {
        }

        default void onNoMoreData() {
        }

        default void onCommentCountLoaded() {
        }

        default void showConfigDialog() {
        }

        default void showOriginalPage() {
        }

        default void showNativePage() {
        }

        default void showNativeLoading() {
            // Native-page loading reports through the same onLoadStarted and onLoadFinished hooks
            // as online loading.
            onLoadStarted();
        }

        default void hideNativeLoading() {
            onLoadFinished();
        }

        default void updateFunctionArea(int position) {
        }

        default void hideFunctionArea() {
        }

        default void showShareButton(int position) {
        }

        default void hideShareButton(int position) {
        }

        default void releaseWebView() {
        }

        default void onCommentDismiss() {
        }

        default void onToggleFavorite() {
        }

        default void onCommentButtonClick() {
        }
    }
}
