/*
 * A ListView that reports the full height of all its rows, so it never scrolls by itself inside a
 * parent that scrolls.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在其他列表中的 ListView：高度展开到显示全部条目，自身不滚动。
 */
public class OtherListView extends ListView {

    public OtherListView(Context context) {
        super(context);
    }

    public OtherListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a MeasureSpec.
        // AT_MOST lets the list take as much height as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
