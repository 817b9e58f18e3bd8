/*
 * Sends a sticky-header list through one helper. The adapter is wrapped before the base list sees
 * it, the floating header is painted after the rows, and each touch goes to the helper before the
 * list. This list gives the helper no click callback.
 */
package com.cyralin.eastfirst.common.view.widget.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyralin.eastfirst.common.view.widget.BasePreLoadListview;

/**
 * 分组头吸顶的列表：每组第一条之前显示该组的头，列表顶部始终悬浮当前组的头，下一组的头到达时把它顶上去。
 * 停止滚动时预加载可见新闻的详情页（见 BasePreLoadListview）。
 */
public class StickyListHeadersListView extends BasePreLoadListview {

    private StickyHeaderHelper mHelper;

    public StickyListHeadersListView(Context context) {
        super(context);
        init();
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Runs from every constructor, so mHelper exists before setAdapter, drawing or touch
        // handling can use it.
        mHelper = new StickyHeaderHelper(this, null);
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // The base list holds the helper's wrapped adapter, not the one passed in;
        // getStickyAdapter asks the helper for the sticky adapter.
        super.setAdapter(mHelper.wrap(adapter));
    }

    public StickyListHeadersAdapter getStickyAdapter() {
        return mHelper.getAdapter();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after super, so the sticky header is drawn over the rows already on this canvas.
        mHelper.drawStickyHeader(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An event the helper consumes returns here, and the list never sees it, so it neither
        // scrolls nor clicks an item.
        if (mHelper.handleTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
