/*
 * Defines the calls a channel news presenter makes on its screen, such as showing results, loading
 * state and errors, and whether the screen is active. View2 gives a default body for every View
 * method, each forwarding to one list operation, so a screen implementing View2 writes only those
 * list operations plus showNotify, finishRefresh and onAoYunInfo. Presenter adds no methods to
 * BasePresenter.
 */
package com.cyralin.eastfirst.business.newsstream.contract;

import com.cyralin.eastfirst.common.domain.model.AoYunModelInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.presentation.presenter.base.BasePresenter;
import com.cyralin.eastfirst.common.view.BaseView;

import java.util.List;

public interface NewsStreamContract {

    interface View extends BaseView<Presenter> {

        void showInitialNews(List<NewsEntity> newsList);

        void showRefreshMessage(String message);

        void hideLoading();

        void setLoadMoreEnabled(boolean enabled);

        void showNewsList(List<NewsEntity> newsList);

        void showNoNews();

        void showNetError();

        void showNoMoreData(boolean noMoreData);

        void showLoadError();

        void showLoadMoreEnd();

        void showLoadMoreFail();

        void showErrorMessage(String rest);

        void showRefreshedNews(List<NewsEntity> newsList);

        void showInsertedNews(List<NewsEntity> newsList);

        void showLoading();

        /**
         * The presenter checks this before merging refreshed results, so an inactive view skips
         * the merge.
         */
        boolean isActive();
    }

    /**
     * The list screen (NewsFragment) works on its own list and adapter. The presenter's View calls
     * are turned into these list operations.
     */
    interface View2 extends View {

        void showNotify(String notify);

        /** Ends the pull refresh and shows the message in the notify bar. */
        void finishRefresh(String message);

        void showNoNetwork();

        void notifyNoMoreData(boolean noNetwork);

        void setNewsList(List<NewsEntity> list);

        void notifyDataChanged();

        void appendNews(List<NewsEntity> list);

        void replaceNews(List<NewsEntity> list);

        void onNewsLoaded(List<NewsEntity> list);

        boolean hasAdapter();

        void stopLoadMore();

        void reloadNews();

        void notifyDataRefreshed();

        void notifyDataMoreLoaded();

        void notifyDataUpdated();

        /**
         * Receives the AoYun model response body, which can be null when the request returned no
         * body.
         */
        void onAoYunInfo(AoYunModelInfo aoYunModelInfo);

        @Override
        default void showInitialNews(List<NewsEntity> newsList) {
            replaceNews(newsList);
        }

        @Override
        default void showRefreshMessage(String message) {
            finishRefresh(message);
        }

        /**
         * hideLoading, showLoadMoreEnd and showLoadMoreFail all end in stopLoadMore, so the list
         * screen cannot tell a finished load-more from a failed one through these calls.
         */
        @Override
        default void hideLoading() {
            stopLoadMore();
        }

        @Override
        default void showNewsList(List<NewsEntity> newsList) {
            setNewsList(newsList);
        }

        @Override
        default void showNoNews() {
            notifyDataChanged();
        }

        /**
         * showNetError and showLoadError both map to showNoNetwork, so both errors look the same
         * on screen.
         */
        @Override
        default void showNetError() {
            showNoNetwork();
        }

        @Override
        default void showNoMoreData(boolean noMoreData) {
            notifyNoMoreData(noMoreData);
        }

        @Override
        default void showLoadError() {
            showNoNetwork();
        }

        @Override
        default void showLoadMoreEnd() {
            stopLoadMore();
        }

        @Override
        default void showLoadMoreFail() {
            stopLoadMore();
        }

        @Override
        default void showErrorMessage(String rest) {
            showNotify(rest);
        }

        /**
         * Refreshed news goes to onNewsLoaded, while inserted news goes to appendNews.
         */
        @Override
        default void showRefreshedNews(List<NewsEntity> newsList) {
            onNewsLoaded(newsList);
        }

        @Override
        default void showInsertedNews(List<NewsEntity> newsList) {
            appendNews(newsList);
        }

        /** Shows the pull-refresh header and reloads. */
        @Override
        default void showLoading() {
            reloadNews();
        }

        /**
         * Active means the screen has created its adapter; until then the presenter's merge of
         * refreshed items is skipped.
         */
        @Override
        default boolean isActive() {
            return hasAdapter();
        }
    }

    /**
     * Only the lifecycle methods inherited from BasePresenter are required; the presenter in this
     * document needs onCreate to run before any loading.
     */
    interface Presenter extends BasePresenter {

    }
}
