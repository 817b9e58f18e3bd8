/*
 * Fills a list view with one image per item, taken from the first entry of the item's miniimg list
 * and loaded by Glide. appendData adds a page to the same list and refreshes the view.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyralin.eastfirst.common.domain.model.BeautyInfo;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * “美女”订阅频道的图片列表，每条一张图（第一条 type 为 "head" 的是频道头图）
 */
public class BeautyAdapter extends BaseAdapter {

    private Context context;
    private List<BeautyInfo> list;

    public BeautyAdapter(Context context, List<BeautyInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 加载更多的一页；null 或空时不变
     */
    public void appendData(List<BeautyInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Appends to the list passed to the constructor, so the caller's list grows too.
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // Rows are recycled: a new view is inflated only when the list view has none to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_beauty_image, parent, false);
        }
        imageView = (ImageView) convertView.findViewById(R.id.iv_beauty_image);
        List<Image> images = list.get(position).getMiniimg();
        if (images != null && !images.isEmpty()) {
            Glide.with(context).load(images.get(0).getSrc()).into(imageView);
        } else {
            // Clears the picture so a recycled row does not keep showing the previous item's
            // image.
            imageView.setImageDrawable(null);
        }
        return convertView;
    }
}
