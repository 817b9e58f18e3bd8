package com.cyralin.common.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项 ViewHolder，按 id 缓存查找过的子 View
 */
public class BaseViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
