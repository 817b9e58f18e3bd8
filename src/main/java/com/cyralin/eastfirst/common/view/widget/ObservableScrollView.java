/*
 * A ScrollView that forwards every change of scroll position to one optional
 * ObservableScrollListener, passing itself along with the new and old offsets.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.cyralin.eastfirst.common.view.ObservableScrollListener;

/**
 * 滚动位置变化时通知 ObservableScrollListener 的 ScrollView
 */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollListener mScrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ObservableScrollListener listener) {
        this.mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // With no listener set, only the superclass handles the change. The listener also receives
        // this view, so one listener can serve several scroll views.
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
