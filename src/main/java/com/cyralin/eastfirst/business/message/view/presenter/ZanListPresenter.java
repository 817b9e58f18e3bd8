/*
 * Pages through the zan list for one view with the same scheme as the comment list: refresh
 * requests page 0, loadMore asks ZanPresenter for the next page unless the last was reached, and
 * results go to the view. The first page is cached under a per-account file name that loadCache
 * reads back. pageIndex counts pages delivered, picking both the next request and whether a page
 * replaces or extends the list.
 */
package com.cyralin.eastfirst.business.message.view.presenter;

import com.cyralin.common.utils.FileUtils;
import com.cyralin.common.utils.cache.CacheUtils;
import com.cyralin.eastfirst.business.message.data.model.CommentOrZanInfo;
import com.cyralin.eastfirst.business.message.presenter.ZanPresenter;
import com.cyralin.eastfirst.business.message.view.ZanListView;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;

/**
 * 加载点赞列表（含缓存），并通知视图更新
 */
public class ZanListPresenter {
    /**
     * Next page to request; reset by refresh and advanced only after a page reaches the view.
     */
    private int pageIndex = 0;
    private ZanListView view;
    private ZanPresenter loader;
    private boolean isLastPage;
    private String cacheName;
    private String cacheDir;

    public ZanListPresenter(ZanListView view) {
        this.loader = new ZanPresenter(this);
        this.view = view;
        cacheDir = FileUtils.getCachePath(AppUtils.getContext());
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            cacheName = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_zan_list";
        } else {
            // The name is fixed at construction, so a later login or logout keeps reading and
            // writing this same file.
            cacheName = "default_zan_list";
        }
    }

    /**
     * 加载缓存
     */
    public void loadCache(){
        try {
            ArrayList<CommentOrZanInfo.Data> cache = (ArrayList<CommentOrZanInfo.Data>) CacheUtils.readObject(AppUtils.getContext(), cacheDir, cacheName);
            if (view != null) {
                view.showCachedData(cache);
            }
        } catch (Exception e) {
            // A read or cast failure is only printed, and showCachedData is then not called.
            e.printStackTrace();
        }

    }

    public void loadMore() {
        if (isLastPage) {
            if (view != null) {
                view.showNoMoreData();
            }
        } else {
            loader.loadZans(pageIndex + "");
        }
    }

    public void refresh() {
        pageIndex = 0;
        loader.loadZans(pageIndex + "");
    }

    public void onDataLoaded(CommentOrZanInfo info) {
        // A missing view skips the whole response, so isLastPage and pageIndex both stay
        // unchanged.
        if (info != null && view != null) {
            // is_last equal to "1" marks the final page; any other value, null included, lets
            // loadMore keep requesting.
            isLastPage = "1".equals(info.getIs_last());
            if (pageIndex == 0) {
                view.showFirstPage(info);
                ArrayList<CommentOrZanInfo.Data> data = (ArrayList<CommentOrZanInfo.Data>) info.getData();
                CacheUtils.saveObject(AppUtils.getContext(), data, cacheDir, cacheName);
            } else {
                view.appendPage(info);
            }

            if (isLastPage) {
                view.showNoMoreData();
            }

            // Example: after refresh requests "0" and it arrives, pageIndex becomes 1, so loadMore
            // next requests "1".
            pageIndex++;
        }
    }

    public void onLoadFailed() {
        if (view != null) {
            // With pageIndex still 0 nothing has loaded, so the failure is shown as a full error
            // rather than a load-more error.
            if (pageIndex == 0) {
                view.showError();
            } else {
                view.showLoadMoreError();
            }
        }
    }
}
