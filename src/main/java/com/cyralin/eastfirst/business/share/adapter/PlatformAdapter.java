/*
 * Binds a list of share Platform entries to grid cells, each showing the platform's icon and label
 * in day or night styling. Each cell's view id is set from the platform's id, and every cell gets
 * the same click listener, so that listener tells the platforms apart by view id. Call
 * setClickListener before the cells are bound.
 */
package com.cyralin.eastfirst.business.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.share.data.model.Platform;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 分享平台适配器
 */

public class PlatformAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * The adapter stores the caller's list itself, not a copy. getCount and getView read it
     * directly, so it must be non-null.
     */
    List<Platform> platforms;
    View.OnClickListener clickListener;

    public PlatformAdapter(Context context, List<Platform> platforms) {
        this.context = context;
        this.platforms = platforms;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.platforms.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        PlatformViewHolder holder;
        Platform platform = this.platforms.get(i);
        // Child views are inflated and looked up only for a new cell. A recycled convertView
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share, null);
            holder = new PlatformViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_share);
            holder.label = (TextView) convertView.findViewById(R.id.tv_share);
            convertView.setTag(holder);
        } else {
            holder = (PlatformViewHolder) convertView.getTag();
        }
        // Text color and icon alpha are reset on every bind because a recycled cell may still
        // carry the other mode's styling.
        if (BaseApplication.isNightMode) {
            holder.label.setTextColor(AppUtils.getColor(R.color.news_source_night));
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.icon, 0.7f);
        } else {
            holder.label.setTextColor(AppUtils.getColor(R.color.font_login_black));
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.icon, 1.0f);
        }
        holder.icon.setImageResource(platform.getImage());
        holder.label.setText(platform.getTag());

        // The click listener switches on this id, so it has to be one that the listener handles.
        convertView.setId(platform.getId());
        convertView.setOnClickListener(this.clickListener);

        return convertView;
    }

    class PlatformViewHolder {
        ImageView icon;
        TextView label;
    }

}
