/*
 * Shows the comment entries in a pull-to-refresh list, driven by a CommentListPresenter that calls
 * back into the CommentListView methods here. On the first inflation the presenter is asked for
 * its cache and then for the first load. Results land in the shared comments list, which the
 * adapter shows after each notifyDataSetChanged. Pulling down goes to presenter.refresh and
 * reaching the end goes to presenter.loadMore. A full-screen loading view appears only when a
 * failure leaves the list empty, and tapping it starts a refresh.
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
import com.cyralin.eastfirst.business.message.view.CommentListView;
import com.cyralin.eastfirst.business.message.view.presenter.CommentListPresenter;
import com.cyralin.eastfirst.common.presentation.adapter.CommentOrZanAdapter;
import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends Fragment implements CommentListView {
    private TextView tipView;
    private LoadingView loadingView;
    private XListView listView;

    private View rootView;
    private CommentOrZanAdapter adapter;
    private CommentListPresenter presenter;
    /**
     * Backing list for the adapter; it is only changed in place with clear and addAll and never
     * reassigned, so every change must be followed by adapter.notifyDataSetChanged.
     */
    private List<CommentOrZanInfo.Data> comments = new ArrayList<>();

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so the presenter is built and the cache
        // and first load are requested only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_comment, container, false);

            initViews(rootView);

            presenter = new CommentListPresenter(this);
            presenter.loadCache();
            presenter.loadMore();
        } else {
            // A reused root may still be attached to its old container, and a View can have only
            // one parent, so it is detached before it is returned to be added again.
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
                loadingView.setVisibility(View.GONE);
                refreshDelayed();
            }
        });

        listView = (XListView) view.findViewById(R.id.listView);
        listView.setPullRefreshEnable(true);
        // Paging stays off until some data arrives; showCachedData and showFirstPage switch it on.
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

        adapter = new CommentOrZanAdapter(getActivity(), comments);
        adapter.setShowComment(true);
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

        int size = data.size();
        for (CommentOrZanInfo.Data item : data) {
            // Counts how many returned items are already in the list, using List.contains (equals
            // on Data). For example, 10 returned with all 10 present brings size to 0 and the
            // toast shows, while one unseen item leaves size 1 and nothing shows.
            if (comments.contains(item)) {
                size--;
            }
        }
        if (size == 0) {
            // The toast needs an attached activity and its resources, so it is skipped once the
            // fragment is detached.
            if (isAdded() && getActivity() != null) {
                MToast.showToast(getActivity(), getResources().getString(R.string.message_no), 1);
            }
        }
    }

    @Override
    public void showCachedData(ArrayList<CommentOrZanInfo.Data> cache) {
        // A null or empty cache leaves the current rows and the paging state untouched.
        if (cache == null || cache.size() == 0) {
            return;
        }

        comments.clear();
        comments.addAll(cache);
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(true);
    }

    @Override
    public void showFirstPage(CommentOrZanInfo data) {
        if (data != null && data.getData() != null && data.getData().size() > 0) {
            // This is checked before the list is replaced because showNoNewToast compares the new
            // page against the old contents; the toast can only appear while a pull-refresh is in
            // progress.
            if (listView.isPullRefreshing()) {
                showNoNewToast(data.getData());
            }

            comments.clear();
            comments.addAll(data.getData());
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);

            tipView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            // A null or empty first page hides the list and shows the tip, even if cached rows
            // were on screen.
            tipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // Both indicators are stopped on every branch so neither the header nor the footer stays
        // in its loading state.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void showError() {
        listView.stopRefresh();
        listView.stopLoadMore();

        //没有数据时才显示加载失败的空白页
        if (comments.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.onNonetwork();
        }
    }

    @Override
    public void appendPage(CommentOrZanInfo data) {
        // Load-more is ended first so it also stops when the page is null or empty; rows are only
        // appended, with no check for duplicates.
        listView.stopLoadMore();
        if (data != null && data.getData() != null && data.getData().size() > 0) {
            comments.addAll(data.getData());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadMoreError() {
        // Only the footer's loading state ends; the existing rows stay and no message is shown.
        listView.stopLoadMore();
    }

    @Override
    public void showNoMoreData() {
        // getResources needs a live, attached activity, so nothing is done once it is gone or
        // finishing.
        if ((getActivity() == null) || getActivity().isFinishing()) {
            return;
        }

        listView.stopLoadMore();
        // The all-loaded hint is set only when there are rows to show it under.
        if (comments.size() > 0) {
            listView.setLoadMoreHint(getResources().getString(R.string.message_all_comment));
        }
    }
}
