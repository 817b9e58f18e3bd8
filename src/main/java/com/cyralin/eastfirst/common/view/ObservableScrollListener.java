/*
 * Callback that ObservableScrollView invokes with its new and previous scroll offsets.
 */
package com.cyralin.eastfirst.common.view;

import com.cyralin.eastfirst.common.view.widget.ObservableScrollView;

/**
 * ObservableScrollView 滚动回调
 */
public interface ObservableScrollListener {

    void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY);
}
