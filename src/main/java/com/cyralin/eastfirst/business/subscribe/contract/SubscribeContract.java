/*
 * Defines the two sides of the subscribe-channel screen. The view exposes its list adapters and
 * state setters. The presenter loads paged results, changes the subscription and exposes the last
 * search result.
 */
package com.cyralin.eastfirst.business.subscribe.contract;

import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.search.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.common.presentation.adapter.BeautyAdapter;
import com.cyralin.eastfirst.common.presentation.presenter.base.BasePresenter;
import com.cyralin.eastfirst.common.view.BaseView;

public interface SubscribeContract {

    public interface SubscribeView extends BaseView<PresenterView> {
        /**
         * Takes an integer screen state: the presenter passes 4 when a first page starts loading,
         * 3 once it is ready, and 5 or 6 on failure.
         */
        void setViewState(int state);


        void setListState(boolean isLoadMore, int status);

        void resetState();

        NewsSearchAdapter getNewsAdapter();

        BeautyAdapter getBeautyAdapter();
    }

    public interface PresenterView extends BasePresenter {
        void loadData(boolean isLoadMore);
        void subscribe(String channel);
        void unsubscribe(String channel);
        void checkSubscribed();

        NewsSearchInfo getSearchInfo();
    }

}
