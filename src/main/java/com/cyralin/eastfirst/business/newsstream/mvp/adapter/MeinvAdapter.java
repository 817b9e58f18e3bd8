/*
 * Shows every entity in the inherited list as one kind of row, a large image over a title, using a
 * view holder stored in each row's tag. The image URL comes from the first lbimg entry, or from
 * the first miniimg entry when lbimg is null or empty, and is loaded with Glide into the row's
 * ImageView. The title color is set from night mode on every bind.
 */
package com.cyralin.eastfirst.business.newsstream.mvp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newsstream.adapter.NewsStreamAdapter;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * “美女”频道的列表：每条一张大图加标题
 */
public class MeinvAdapter extends NewsStreamAdapter {

    private Activity activity;

    public MeinvAdapter(Activity context, TitleInfo channelInfo, List<NewsEntity> entities) {
        super(context, channelInfo, entities);
        this.activity = context;
    }

    /**
     * Reporting a single type for every position means any recycled convertView is an
     * item_meinv_news row, so the ViewHolder cast of its tag in getView holds.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_meinv_news, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_meinv_image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_meinv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsEntity entity = entities.get(position);
        holder.title.setText(entity.getTopic());
        // Set on every bind rather than only at inflation, so recycled rows pick up a day/night
        // change.
        holder.title.setTextColor(BaseApplication.isNightMode ? Color.parseColor("#888888") : Color.parseColor("#333333"));
        String url = firstImage(entity);
        if (url != null) {
            Glide.with(activity).load(url).into(holder.image);
        } else {
            // Clears the image of a recycled row; without this, an entity with no image would show
            // the previous entity's picture.
            holder.image.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Example: lbimg empty and miniimg [a, b] gives a's src. If both lists are null or empty, it
     * returns null and the row's image is cleared.
     */
    private static String firstImage(NewsEntity entity) {
        List<Image> images = entity.getLbimg();
        if (images == null || images.isEmpty()) {
            images = entity.getMiniimg();
        }
        if (images == null || images.isEmpty()) {
            return null;
        }
        return images.get(0).getSrc();
    }

    private static class ViewHolder {
        ImageView image;
        TextView title;
    }
}
