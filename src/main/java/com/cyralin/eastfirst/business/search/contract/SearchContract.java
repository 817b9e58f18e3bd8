/*
 * Declares the contract between the search screen and its presenter: View receives hot keywords,
 * subscription catalogs, result pages, error codes and the loading state, while Presenter declares
 * nothing beyond BasePresenter.
 */
package com.cyralin.eastfirst.business.search.contract;

import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.common.presentation.presenter.base.BasePresenter;
import com.cyralin.eastfirst.common.view.BaseView;

import java.util.List;

public interface SearchContract {

    interface View extends BaseView<Presenter> {
        void showHotkeys(List<String> list);

        void showHotkeysError();
        void showCatalogs(List<SubscribtCatalogInfo> catalogs);

        /**
         * isLoadMore tells the view whether newsSearchInfo answers a load-more request or a new
         * search.
         */
        void showSearchResult(boolean isLoadMore, NewsSearchInfo newsSearchInfo);

        /**
         * SearchPresenter passes 6 when a search fails with IndexOutOfBoundsException.
         */
        void showError(int errorType);

        void setLoading(boolean loading);
    }

    interface View2 extends View {
    }

    interface Presenter extends BasePresenter {

    }
}
