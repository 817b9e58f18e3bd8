/*
 * Shows the entries of the zan list in a pull-to-refresh list, fed by a ZanListPresenter through
 * the ZanListView callbacks below. The first onCreateView builds the views and then asks the
 * presenter for cached rows and for the first load; later calls reuse the same root. All results
 * go into the items list that the adapter renders, with comment display turned off in the adapter.
 * A no-network view appears only when an error leaves the list empty, and tapping it starts a
 * refresh.
 */
package com.cyralin.eastfirst.business.message.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralin.eastfirst.business.message.data.model.CommentOrZanInfo;
import com.cyralin.eastfirst.business.message.view.ZanListView;
import com.cyralin.eastfirst.business.message.view.presenter.ZanListPresenter;
import com.cyralin.eastfirst.common.presentation.adapter.CommentOrZanAdapter;
import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论点赞Fragment
 */
public class ZanFragment extends Fragment implements ZanListView {
    private TextView tipView;
    private LoadingView loadingView;
    private XListView listView;

    private View rootView;
    private CommentOrZanAdapter adapter;
    private ZanListPresenter presenter;
    /**
     * Handed to the adapter and only changed in place, so each clear or addAll is followed by
     * notifyDataSetChanged.
     */
    private List<CommentOrZanInfo.Data> items = new ArrayList<>();

    public static ZanFragment newInstance() {
        return new ZanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_zan, container, false);

            initViews(rootView);

            presenter = new ZanListPresenter(this);
            presenter.loadCache();
            presenter.loadMore();
        } else {
            // The cached root may still belong to the previous container, and a View cannot be
            // added to a second parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(View view) {
        tipView = (TextView) view.findViewById(R.id.tv_msg);
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the failure view, then starts the list's refresh through a Handler post on
                // the calling thread's looper.
                loadingView.setVisibility(View.GONE);
                refreshDelayed();
            }
        });

        listView = (XListView) view.findViewById(R.id.listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until cached data or a first page has been shown.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });

        adapter = new CommentOrZanAdapter(getActivity(), items);
        adapter.setShowComment(false);
        listView.setAdapter(adapter);
    }

    private void refreshDelayed() {
        //投递到消息队列后再触发下拉刷新
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                listView.autoRefresh();
            }
        });
    }

    private void showNoNewToast(List<CommentOrZanInfo.Data> data) {
        if (data == null || data.size() == 0) {
            return;
        }

        // Example: a refreshed page of 6 items that all already exist in items (by equals) brings
        // size to 0 and the toast appears; one new item leaves size 1 and no toast.
        int size = data.size();
        for (CommentOrZanInfo.Data item : data) {
            if (items.contains(item)) {
                size--;
            }
        }
        if (size == 0) {
            if (isAdded() && getActivity() != null) {
                MToast.showToast(getActivity(), getResources().getString(R.string.message_no), 1);
            }
        }
    }

    @Override
    public void showCachedData(ArrayList<CommentOrZanInfo.Data> cache) {
        if (cache == null || cache.size() == 0) {
            return;
        }

        items.clear();
        items.addAll(cache);
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(true);
    }

    @Override
    public void showFirstPage(CommentOrZanInfo data) {
        if (data != null && data.getData() != null && data.getData().size() > 0) {
            // Tested before items is replaced, because showNoNewToast must compare the page
            // against the old rows.
            if (listView.isPullRefreshing()) {
                showNoNewToast(data.getData());
            }

            items.clear();
            items.addAll(data.getData());
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);

            tipView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            // A null or empty first page shows the tip and hides the list, whatever was cached.
            tipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // Both calls run on either branch so neither loading indicator stays on.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void showError() {
        listView.stopRefresh();
        listView.stopLoadMore();

        //没有数据时才显示加载失败的空白页
        if (items.size() == 0) {
            // Shown only when nothing at all is listed, so a failed refresh over existing rows
            // just stops the indicators.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.onNonetwork();
        }
    }

    @Override
    public void appendPage(CommentOrZanInfo data) {
        // Ended first so a null or empty page still clears the footer's loading state; rows are
        // appended without de-duplication.
        listView.stopLoadMore();
        if (data != null && data.getData() != null && data.getData().size() > 0) {
            items.addAll(data.getData());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadMoreError() {
        // Only the footer's loading state ends; the rows stay and no message is shown.
        listView.stopLoadMore();
    }

    @Override
    public void showNoMoreData() {
        listView.stopLoadMore();
        // The all-loaded hint is shown only under a non-empty list, and getResources needs the
        // fragment to be attached.
        if (items.size() > 0) {
            listView.setLoadMoreHint(getResources().getString(R.string.message_all_zan));
        }
    }
}
