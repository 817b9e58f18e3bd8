/*
 * Receives the results of loading a news list, covering the first page, newer items, further
 * pages, an empty result, errors and the end of the pages.
 */
package com.cyralin.eastfirst.common.view.fragemnt;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

public interface NewsListCallback {
    void onNoMorePages();

    void onRefreshEmpty();

    void onNextPageFailed();

    void showNews(List<NewsEntity> data);

    void showNewerNews(List<NewsEntity> data);

    void showFirstPage(List<NewsEntity> data);

    void showLoading();

    void onNewerNewsFailed();

    void showEmpty();

    void showError();

    void appendNextPage(List<NewsEntity> data);
}
