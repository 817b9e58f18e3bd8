/*
 * Defines what the sticky-header lists need from an adapter: a group id for each position and a
 * header view for that group.
 */
package com.cyralin.eastfirst.common.view.widget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头的列表适配器：相邻条目 getHeaderId 相同即属于同一组，每组第一条之前显示 getHeaderView。
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
