package com.cyralin.eastfirst.common.view.fragemnt;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Callback from the news list loader to its view, covering refresh, paging, cached data, loading,
 * empty and error states.
 */
public interface NewsListCallback {
    void onLoadMore();

    void onRefreshStart();

    void onRefreshEnd();

    void showNews(List<NewsEntity> data);

    void appendNews(List<NewsEntity> data);

    void showCachedNews(List<NewsEntity> data);

    void showLoading();

    void hideLoading();

    void showEmpty();

    void showError();

    void showTopNews(List<NewsEntity> topNewsEntity);
}
