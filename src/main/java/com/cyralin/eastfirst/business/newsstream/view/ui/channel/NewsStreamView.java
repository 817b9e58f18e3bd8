package com.cyralin.eastfirst.business.newsstream.view.ui.channel;

import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Results of the channel news interactor, handed to the list presenter.
 */
public interface NewsStreamView {

    /** Cached information read at start; isRefresh asks for a refresh after showing it. */
    void onInformationLoaded(boolean isRefresh, InformationEntity entity);

    /** First page of a fresh load replaces the shown list. */
    void mergeRefresh(List<NewsEntity> newsList);

    /** Newer items of a refresh go above the older ones. */
    void onNewsUpdated(List<NewsEntity> newsList);

    /** A further page. */
    void onNewsLoaded(List<NewsEntity> newsList);

    void replaceNews(List<NewsEntity> newsList);

    void onNoNews();

    void onRefreshError();

    void onLoadMoreEnd();

    void onNetError();

    void onLoadError();

    void onLoadMoreFail();
}
