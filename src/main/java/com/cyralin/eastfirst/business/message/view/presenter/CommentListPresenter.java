/*
 * Pages through the comment list for one view: refresh requests page 0, loadMore requests the next
 * page unless the last one was reached, and onDataLoaded and onLoadFailed route each result to the
 * view. The first page is also written to a per-account cache file that loadCache reads back and
 * shows. pageIndex counts pages delivered, so it both picks the next request and tells a first
 * page from an appended one.
 */
package com.cyralin.eastfirst.business.message.view.presenter;

import com.cyralin.common.utils.FileUtils;
import com.cyralin.common.utils.cache.CacheUtils;
import com.cyralin.eastfirst.business.message.data.model.CommentOrZanInfo;
import com.cyralin.eastfirst.business.message.presenter.CommentPresenter;
import com.cyralin.eastfirst.business.message.view.CommentListView;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;

/**
 * 加载评论列表（含缓存），并通知视图更新
 */
public class CommentListPresenter {
    /**
     * Next page to request; reset by refresh and advanced only after a page reaches the view.
     */
    private int pageIndex = 0;
    private CommentListView view;
    private CommentPresenter loader;
    private boolean isLastPage;
    /**
     * Chosen once in the constructor, so a later login or logout keeps using the same file name.
     */
    private String cacheName;
    private String cacheDir;

    public CommentListPresenter(CommentListView view) {
        this.loader = new CommentPresenter(this);
        this.view = view;
        cacheDir = FileUtils.getCachePath(AppUtils.getContext());
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            cacheName = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_comment_list";
        } else {
            cacheName = "default_comment_list";
        }
    }

    public void loadCache() {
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
            loader.loadComments(pageIndex + "");
        }
    }

    public void refresh() {
        pageIndex = 0;
        loader.loadComments(pageIndex + "");
    }

    public void onDataLoaded(CommentOrZanInfo info) {
        if (info != null) {
            // is_last equal to "1" marks the final page; any other value, null included, allows
            // more pages.
            isLastPage = "1".equals(info.getIs_last());
            if (view != null) {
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
                // Example: refresh requests "0", this step makes pageIndex 1, so the next loadMore
                // requests "1". Without a view the page is dropped and pageIndex stays put, though
                // isLastPage is still updated.
                pageIndex++;
            }
        }
    }

    public void onLoadFailed() {
        if (view != null) {
            // A failure while pageIndex is 0 means no page has arrived yet, so it is shown as a
            // full error instead of a load-more error.
            if (pageIndex == 0) {
                view.showError();
            } else {
                view.showLoadMoreError();
            }
        }
    }
}
