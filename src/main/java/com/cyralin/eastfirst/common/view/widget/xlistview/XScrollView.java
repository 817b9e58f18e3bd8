/*
 * Places caller-supplied content between an XListViewHeader and an XListViewFooter inside a
 * ScrollView, and turns vertical drags into refresh and load-more requests. onTouchEvent tracks
 * the raw Y between moves. At the top, a downward drag stretches the header; at the bottom, an
 * upward drag grows the footer's bottom margin. On release either may call the listener before
 * both snap back. Busy flags set by startRefresh and startLoadMore stay on until stopRefresh or
 * stopLoadMore is called, and only then can the same request start again.
 */
package com.cyralin.eastfirst.common.view.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 支持下拉刷新和上拉加载更多的 ScrollView：内容由 setView 放在头部和底部之间。
 * 下拉超过头部高度松手回调 onRefresh；滑到底部（开启自动加载时）或上拉/点击底部回调 onLoadMore。
 */
public class XScrollView extends ScrollView {

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * This damps the drag: the header height and the footer margin grow by the finger movement
     * divided by 1.8, so a 90px pull adds 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * This is the footer bottom margin, in pixels, that an upward pull must exceed before a
     * release starts loading.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private LinearLayout mLayout;
    private LinearLayout mContentLayout;
    private XListViewHeader mHeaderView;
    private XListViewFooter mFooterView;
    private IXScrollViewListener mListener;

    /**
     * -1 means no touch is being tracked; it is set back to -1 when a gesture ends.
     */
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true;
    /**
     * mPullRefreshing and mPullLoading stay true from start until stopRefresh, stopLoadMore or
     * disabling, and while true they block starting the same action again.
     */
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mEnableAutoLoad = false;
    private boolean mPullLoading = false;

    public XScrollView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Fill viewport stretches the stack to at least the scroll view's height when the content
        // is short.
        setFillViewport(true);
        // A ScrollView takes a single child, so header, content and footer are stacked in one
        // vertical LinearLayout.
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mHeaderView = new XListViewHeader(context);
        mLayout.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView = new XListViewFooter(context);
        // The footer stays hidden until setPullLoadEnable(true) is called.
        mFooterView.hide();
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad && !mPullLoading) {
                    startLoadMore();
                }
            }
        });
        mLayout.addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置滚动内容
     */
    public void setView(View content) {
        mContentLayout.removeAllViews();
        // A view can have only one parent, and adding it while it is attached elsewhere would
        // throw, so it is detached first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        mContentLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderView.setContentVisible(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Clearing the loading flag abandons any load in progress, so a later enable accepts a
            // new load.
            mPullLoading = false;
            mFooterView.setBottomMargin(0);
            mFooterView.hide();
        } else {
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setIXScrollViewListener(IXScrollViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        // The header collapses only if a refresh was running, but its state is reset either way.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setVisibleHeight(0);
        }
        mHeaderView.setState(XListViewHeader.STATE_NORMAL);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterView.setBottomMargin(0);
        mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }

    public void setRefreshTime(String time) {
        mHeaderView.setRefreshTime(time);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        // With no listener, the header still shows the refreshing state until stopRefresh is
        // called.
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private boolean isTop() {
        return getScrollY() <= 0;
    }

    private boolean isBottom() {
        // This is true when the visible bottom reaches the end of the whole stack, footer
        // included.
        return getScrollY() + getHeight() >= mLayout.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This covers gestures whose ACTION_DOWN never reached this view, so the first delta is
        // zero instead of being measured from -1.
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
                // A positive deltaY means the finger moved down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Once the header is open, upward moves (negative delta) shrink it again; a closed
                // header opens only on a downward move at the top.
                if (mEnablePullRefresh && isTop() && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    if (!mPullRefreshing) {
                        // While a refresh runs, the header can still be dragged but its state
                        // stays refreshing. With 60dp at 165px, a visible height of 170px shows
                        // ready and 160px shows normal.
                        mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
                                ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    }
                } else if (mEnablePullLoad && !mPullLoading && isBottom()
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // An upward move has a negative deltaY, so negating it grows the margin: a
                    // 45px upward move adds 25px.
                    int height = mFooterView.getBottomMargin() + (int) (-deltaY / OFFSET_RADIO);
                    mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
                            : XListViewFooter.STATE_NORMAL);
                    mFooterView.setBottomMargin(height);
                }
                break;
            // Up, cancel and every other action reach here and end the gesture.
            default:
                mLastY = -1;
                // A release past the content height starts the refresh, and that happens only if
                // one is not already running.
                if (mEnablePullRefresh && !mPullRefreshing
                        && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                    startRefresh();
                }
                // There is no animation: the header snaps to the content height during a refresh
                // and to zero otherwise.
                mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderView.getContentHeight() : 0);
                if (mEnablePullLoad && !mPullLoading && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                // The footer snaps back whether or not loading started.
                mFooterView.setBottomMargin(0);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 开启自动加载时滑到底部即加载更多
        if (mEnableAutoLoad && mEnablePullLoad && !mPullLoading && t > oldt && isBottom()) {
            // t > oldt limits this to scrolling toward the bottom, and the loading flag blocks
            // repeat calls until stopLoadMore.
            startLoadMore();
        }
    }
}
