/*
 * An XListView whose pull-down header is an XHeaderView, so callers can follow the header's height
 * through setXHeaderViewListener.
 */
package com.cyralin.eastfirst.common.view.widget.refreshfinishxlistview;

import android.content.Context;
import android.util.AttributeSet;

import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListViewHeader;

/**
 * 新闻详情页的列表：下拉松手回调 onRefresh（页面据此关闭），上拉加载更多评论。
 * 刷新/加载接口沿用 XListView.IXListViewListener。
 */
public class RefreshFinishXListView extends XListView {

    public RefreshFinishXListView(Context context) {
        super(context);
    }

    public RefreshFinishXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshFinishXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overrides the base list's header factory; returning XHeaderView here is what lets
     * setXHeaderViewListener cast mHeaderView to that type.
     */
    @Override
    protected XListViewHeader createHeaderView(Context context) {
        return new XHeaderView(context);
    }

    public void setXHeaderViewListener(XHeaderView.XHeaderViewListener listener) {
        ((XHeaderView) mHeaderView).setXHeaderViewListener(listener);
    }
}
