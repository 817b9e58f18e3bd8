/*
 * A list pull-down header that replaces the base hint texts with three close hints. It reports
 * changes of its visible height to one optional listener.
 */
package com.cyralin.eastfirst.common.view.widget.refreshfinishxlistview;

import android.content.Context;

import com.cyralin.eastfirst.common.view.widget.xlistview.XListViewHeader;
import com.cyralin.eastnews.R;

/**
 * 新闻详情列表的下拉头部：下拉到一定高度松手即关闭页面，高度变化通知 XHeaderViewListener。
 */
public class XHeaderView extends XListViewHeader {

    public interface XHeaderViewListener {
        void onHeightChanger(int height);
    }

    private XHeaderViewListener mListener;

    public XHeaderView(Context context) {
        super(context);
        setHintTexts(context.getString(R.string.xlistview_header_hint_close),
                context.getString(R.string.xlistview_header_hint_release_close),
                context.getString(R.string.xlistview_header_hint_closing));
    }

    public void setXHeaderViewListener(XHeaderViewListener listener) {
        this.mListener = listener;
    }

    /**
     * The old height is read before super and the new one after, so the listener gets the height
     * the base actually applied and hears nothing when it did not change. Starting from 0, two
     * calls with 120 give one callback.
     */
    @Override
    public void setVisibleHeight(int height) {
        int old = getVisibleHeight();
        super.setVisibleHeight(height);
        if (mListener != null && old != getVisibleHeight()) {
            mListener.onHeightChanger(getVisibleHeight());
        }
    }
}
