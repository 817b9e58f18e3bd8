package com.cyralin.eastfirst.business.newsstream.contract;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.presentation.presenter.base.BasePresenter;
import com.cyralin.eastfirst.common.view.BaseView;

import java.util.List;

/**
 * Pairs the news stream screen with its presenter. The presenter drives every loading, error and
 * list update through View.
 */
public interface NewsStreamContract {

    interface View extends BaseView<Presenter> {

        void showInitialNews(List<NewsEntity> newsList);

        void showRefreshTime(String message);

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
         * Presenter callbacks check this before rebuilding the shown list, so a screen that is no
         * longer active keeps its content.
         */
        boolean isActive();
    }

    interface Presenter extends BasePresenter {

    }
}
