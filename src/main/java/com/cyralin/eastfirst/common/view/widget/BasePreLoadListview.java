/*
 * Preloads detail pages for the rows a user settles on. It computes the data range of the visible
 * rows plus a fixed look-ahead and hands it to the download listener. This happens whenever
 * scrolling goes idle, and once after each new adapter is first laid out with children. Every
 * constructor installs the inner scroll listener, and any listener set from outside is only stored
 * and then forwarded every callback, so callers still observe scrolling without displacing the
 * preload hook.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 预加载详情页的列表：列表停止滚动（以及设置数据后首次显示）时，把可见条目及其后 PRELOAD_AHEAD 条的
 * 数据位置范围 [start, end) 交给 OnDownloadHtmlListener 去下载详情页。
 */
public class BasePreLoadListview extends ListView {

    /**
     * start is inclusive and end exclusive, both in adapter data positions with header rows
     * subtracted; end is not capped at the adapter's item count.
     */
    public interface OnDownloadHtmlListener {
        void downloadHtml(int start, int end);
    }

    /** 可见范围之后多预加载的条数 */
    private static final int PRELOAD_AHEAD = 5;

    private OnScrollListener mScrollListener;
    private OnDownloadHtmlListener mDownloadHtmlListener;
    private boolean mNeedInitialPreload;

    /** 内部滚动监听：停止滚动时预加载，再转交给 setOnScrollListener 设置的监听 */
    private final OnScrollListener mInnerScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                preloadVisible();
            }
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mScrollListener != null) {
                mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    public BasePreLoadListview(Context context) {
        super(context);
        // Calls the superclass setter directly because the overridden setOnScrollListener only
        // stores the outside listener and would never register the inner one.
        super.setOnScrollListener(mInnerScrollListener);
    }

    public BasePreLoadListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(mInnerScrollListener);
    }

    public BasePreLoadListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(mInnerScrollListener);
    }

    public void setOnDownloadHtmlListener(OnDownloadHtmlListener listener) {
        this.mDownloadHtmlListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only stored; the platform keeps calling the inner listener, which forwards to this one
        // after running its own idle check.
        this.mScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Arms a one-shot preload for the first layout that produces child views, because no idle
        // scroll event fires when data first appears.
        mNeedInitialPreload = true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mNeedInitialPreload && getChildCount() > 0) {
            mNeedInitialPreload = false;
            preloadVisible();
        }
    }

    private void preloadVisible() {
        if (mDownloadHtmlListener == null || getAdapter() == null) {
            return;
        }
        int headers = getHeaderViewsCount();
        // Example with one header, first visible position 3 and last visible 8: start = 3 - 1 = 2,
        // end = max(2, 8 - 1 + 1) + 5 = 13, so rows [2, 13) are requested. When the header itself
        // is first, the max clamps start to 0.
        int start = Math.max(0, getFirstVisiblePosition() - headers);
        int end = Math.max(start, getLastVisiblePosition() - headers + 1) + PRELOAD_AHEAD;
        mDownloadHtmlListener.downloadHtml(start, end);
    }
}
