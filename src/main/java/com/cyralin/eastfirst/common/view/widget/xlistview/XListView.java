/*
 * Handles pull-to-refresh and pull-to-load through the list's own touch and scroll events. During
 * a drag, onTouchEvent turns vertical movement into header height at the top or footer bottom
 * margin at the bottom, damped by OFFSET_RADIO. On release it either starts a refresh or load or
 * springs the view back. The list registers itself as its scroll listener to auto-load at the
 * bottom, and forwards scroll events to the listener given to setOnScrollListener. mPullRefreshing
 * and mPullLoading stay set until the matching stop method clears them.
 */
package com.cyralin.eastfirst.common.view.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.cyralin.eastfirst.common.view.widget.BasePreLoadListview;

/**
 * 支持下拉刷新和上拉加载更多的 ListView（停止滚动时预加载可见新闻的详情页，见 BasePreLoadListview）。
 * 头部（下拉刷新）占 position 0，底部（加载更多）在最后；下拉超过头部高度松手回调 onRefresh，
 * 滑到底部（开启自动加载时）或上拉/点击底部回调 onLoadMore。数据回来后调用 stopRefresh/stopLoadMore。
 */
public class XListView extends BasePreLoadListview implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag distance is divided by this: a 90 px finger move grows the header or footer by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Footer bottom margin in px beyond which the footer shows ready and release starts a load.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * -1 means no gesture is tracked; onTouchEvent then seeds it from the current event.
     */
    private float mLastY = -1;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    protected XListViewHeader mHeaderView;
    protected XListViewFooter mFooterView;
    private boolean mIsFooterAdded = false;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mEnableAutoLoad = false;
    private boolean mPullLoading = false;
    /**
     * Lets onScroll auto-load only while the list is being dragged or flung, not on layout-driven
     * scroll callbacks.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Calls super because this class's setOnScrollListener only stores the outer listener;
        // this view must stay the registered one for auto-load and forwarding to work.
        super.setOnScrollListener(this);
        mHeaderView = createHeaderView(context);
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        // The footer row stays attached; only its content is hidden until pull-load is enabled.
        mFooterView.hide();
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click during a load is ignored, so onLoadMore is not called twice.
                if (mEnablePullLoad && !mPullLoading) {
                    startLoadMore();
                }
            }
        });
    }

    /**
     * 创建下拉头部，子类可替换
     */
    protected XListViewHeader createHeaderView(Context context) {
        return new XListViewHeader(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，放在所有数据之后
        if (!mIsFooterAdded) {
            mIsFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling also stops onTouchEvent from growing the header and from starting a refresh on
        // release.
        mHeaderView.setContentVisible(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Disabling clears the loading flag and collapses the footer, even while a load is
            // running.
            mPullLoading = false;
            mFooterView.setBottomMargin(0);
            mFooterView.hide();
        } else {
            mFooterView.setFixedHint(null);
            mFooterView.show();
            mFooterView.setState(mPullLoading ? XListViewFooter.STATE_LOADING : XListViewFooter.STATE_NORMAL);
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public boolean isPullRefreshing() {
        return mPullRefreshing;
    }

    public boolean isPullLoading() {
        return mPullLoading;
    }

    public void stopRefresh() {
        // Only an active refresh moves the header back; the state reset below runs on every call.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
        mHeaderView.setState(XListViewHeader.STATE_NORMAL);
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        mFooterView.setBottomMargin(0);
        mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }

    /**
     * 底部显示固定提示（如“没有更多了”）。此后滑到底部不再自动加载，点击或上拉底部仍可加载。
     */
    public void setLoadMoreHint(String hint) {
        // Makes checkAutoLoad skip. startRefresh and setPullLoadEnable(true) both clear the hint
        // again.
        mFooterView.setFixedHint(hint);
        mFooterView.show();
    }

    public void setRefreshTime(String time) {
        mHeaderView.setRefreshTime(time);
    }

    public int getHeadVisibleHeight() {
        return mHeaderView.getVisibleHeight();
    }

    /**
     * 直接进入刷新状态并回调 onRefresh
     */
    public void autoRefresh() {
        // A call during a refresh is ignored, so onRefresh does not fire twice.
        if (mPullRefreshing) {
            return;
        }
        setSelection(0);
        mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
        startRefresh();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void updateNightView() {
        mHeaderView.updateNightView();
        mFooterView.updateNightView();
    }

    public void updateFootView() {
        mFooterView.updateNightView();
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        // Clearing the fixed hint lets auto-load run again for the reloaded data.
        mFooterView.setFixedHint(null);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // Above the content height the header shows ready, meaning release will refresh;
            // during a refresh its state is left alone.
            if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        setSelection(0);
    }

    /**
     * 松手后头部回到 0，刷新中则停在头部内容高度
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        // During a refresh, a header at or below its content height stays put; only an over-pulled
        // header snaps back to the content height.
        if (mPullRefreshing && height <= mHeaderView.getContentHeight()) {
            return;
        }
        mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderView.getContentHeight() : 0);
    }

    private void updateFooterHeight(float delta) {
        // The margin grows with upward drag: a current margin of 30 plus a delta of 25 gives 55,
        // which is above 50, so the footer shows ready.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
                    : XListViewFooter.STATE_NORMAL);
        }
        mFooterView.setBottomMargin(height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when a gesture reaches this view without a down event, so the first move
        // has a reference point.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y keeps the delta independent of the list moving under the finger.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header wins when both branches apply. Once the header is partly shown, drags
                // in either direction resize it until it reaches 0.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // 第一项可见时下拉，拉出头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 最后一项可见时上拉，拉出底部
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture; the release checks below then
                // run.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only if the header was pulled past its content height;
                    // otherwise resetHeaderHeight collapses it.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // Releasing past 50 px starts a load; the margin then collapses either way.
                    if (mEnablePullLoad && !mPullLoading && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    mFooterView.setBottomMargin(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            checkAutoLoad();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollState != SCROLL_STATE_IDLE) {
            checkAutoLoad();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 开启自动加载时，滑到底部即加载更多（底部显示固定提示时除外）
     */
    private void checkAutoLoad() {
        // Also skips when the list holds only header and footer rows (for example, getCount 2 with
        // one of each), and never loads during a refresh.
        if (mEnableAutoLoad && mEnablePullLoad && !mPullLoading && !mPullRefreshing
                && !mFooterView.hasFixedHint()
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }
}
