/*
 * A horizontally scrolling row that lays out every view from a ListAdapter inside one horizontal
 * LinearLayout. Setting an adapter, or any change reported by the adapter, triggers populate.
 * populate rebuilds all children, reusing only the previous children as convert views.
 */
package com.cyralin.eastfirst.common.view.widget.horizontalListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：按适配器的条目从左到右排列，可横向滚动；适配器数据变化时重新排列。
 */
public class HListView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private ListAdapter mAdapter;
    /**
     * Registered only on the current adapter; setAdapter moves it from the old adapter to the new
     * one, so the old adapter's changes no longer rebuild this row.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HListView(Context context) {
        super(context);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Old children are saved before removal and offered back by index as convert views. With 3 old
     * children and a new count of 5, positions 0 to 2 get a view to reuse and positions 3 and 4
     * get null. A null adapter leaves the row empty.
     */
    private void populate() {
        int oldCount = mContainer.getChildCount();
        View[] old = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            old[i] = mContainer.getChildAt(i);
        }
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // Every position gets a view now, including ones scrolled out of sight.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View convert = i < oldCount ? old[i] : null;
            View child = mAdapter.getView(i, convert, mContainer);
            mContainer.addView(child);
        }
    }
}
