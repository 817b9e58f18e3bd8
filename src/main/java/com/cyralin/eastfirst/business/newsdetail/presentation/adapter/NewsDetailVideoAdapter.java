/*
 * Binds related-video NewsEntity items to inflated list rows. getView reuses a recycled row
 * through a ViewHolder stored as the view tag. It then fills the title, the source and a formatted
 * duration, colors the row for night or day from the global flag, and loads a thumbnail with
 * Glide. The list is held by reference, so changes to it show only after the owner notifies the
 * adapter.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyralin.common.utils.time.TimeFormatter;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 视频详情页的相关视频列表：缩略图、时长、标题、来源
 */
public class NewsDetailVideoAdapter extends BaseAdapter {

    private Activity activity;
    private List<NewsEntity> videos;

    public NewsDetailVideoAdapter(Activity activity, List<NewsEntity> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView do not check for null, so they are only
        // reached when the count is above zero.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates against parent without attaching, so the item layout's params apply. The holder
        // saves findViewById calls when a row is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_newsdetail_video, parent, false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.iv_relevant_video_thumb);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_relevant_video_duration);
            holder.title = (TextView) convertView.findViewById(R.id.tv_relevant_video_title);
            holder.source = (TextView) convertView.findViewById(R.id.tv_relevant_video_source);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsEntity video = videos.get(position);
        holder.title.setText(video.getTopic());
        holder.source.setText(video.getSource());
        holder.duration.setText(TimeFormatter.formatTime(video.getVideoalltime()));
        // Both branches set the colors on every bind, because a recycled row may still carry the
        // other mode's colors.
        if (BaseApplication.isNightMode) {
            holder.title.setTextColor(Color.parseColor("#888888"));
            convertView.setBackgroundColor(Color.parseColor("#212121"));
        } else {
            holder.title.setTextColor(Color.parseColor("#333333"));
            convertView.setBackgroundColor(Color.WHITE);
        }
        // With no cover, the picture left over from the row's earlier use is cleared instead of
        // being shown for this video.
        String cover = coverOf(video);
        if (cover != null) {
            Glide.with(activity).load(cover).into(holder.thumb);
        } else {
            holder.thumb.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Takes the first image of lbimg and falls back to miniimg when lbimg is null or empty;
     * returns null when both are. Example: lbimg empty and miniimg [a, b] gives a's src.
     */
    private static String coverOf(NewsEntity video) {
        List<Image> images = video.getLbimg();
        if (images == null || images.isEmpty()) {
            images = video.getMiniimg();
        }
        return images == null || images.isEmpty() ? null : images.get(0).getSrc();
    }

    private static class ViewHolder {
        ImageView thumb;
        TextView duration;
        TextView title;
        TextView source;
    }
}
