/*
 * Wires sticky headers into the pull-to-refresh list the same way as the plain sticky list, but
 * with header clicks. The helper reports taps through the callback built in init, which forwards
 * them to the OnHeaderClickListener if one is set and drops them if none is. Adapter wrapping,
 * drawing after the rows and touch interception happen in the same order as in the plain list.
 */
package com.cyralin.eastfirst.common.view.widget.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;

/**
 * 分组头吸顶、并支持下拉刷新/上拉加载更多的列表（XListView，条目位置从 1 开始）。
 * 点击分组头（悬浮的或列表中的）回调 OnHeaderClickListener，最后一个参数为点击位置的横坐标。
 */
public class XStickyListHeadersView extends XListView {

    public interface OnHeaderClickListener {
        void onHeaderClick(XStickyListHeadersView l, View header, int itemPosition, long headerId,
                           boolean currentlySticky, float yOffset);
    }

    private StickyHeaderHelper mHelper;
    private OnHeaderClickListener mOnHeaderClickListener;

    public XStickyListHeadersView(Context context) {
        super(context);
        init();
    }

    public XStickyListHeadersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XStickyListHeadersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The callback reads mOnHeaderClickListener at tap time, so setting or clearing the
        // listener later works without rebuilding the helper.
        mHelper = new StickyHeaderHelper(this, new StickyHeaderHelper.HeaderClickCallback() {
            @Override
            public void onHeaderClick(View header, int itemPosition, long headerId, boolean currentlySticky,
                                      float touchX) {
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onHeaderClick(XStickyListHeadersView.this, header, itemPosition,
                            headerId, currentlySticky, touchX);
                }
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // XListView.setAdapter adds its footer once before delegating, so the wrapped adapter sits
        // between the refresh header and the load-more footer.
        super.setAdapter(mHelper.wrap(adapter));
    }

    public StickyListHeadersAdapter getStickyAdapter() {
        return mHelper.getAdapter();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.mOnHeaderClickListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mHelper.drawStickyHeader(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper goes first; a consumed event never reaches XListView.onTouchEvent, so it
        // cannot pull out the header or footer.
        if (mHelper.handleTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
