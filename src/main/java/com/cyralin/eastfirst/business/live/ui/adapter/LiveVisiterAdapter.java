/*
 * Shows a list of visitor avatars. Each row is a recycled inflated item. Its image is loaded from
 * the visitor's head picture, with a day default avatar as placeholder. A click hands the row view
 * and its VisiterInfo to the optional ItemClickListener.
 */
package com.cyralin.eastfirst.business.live.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.live.data.model.LiveVisiterInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 直播间观众头像列表适配器，点击头像把观众信息交给 ItemClickListener
 */
public class LiveVisiterAdapter extends BaseAdapter {
    private Context mContext;
    private List<LiveVisiterInfo.VisiterInfo> mVisiters;
    private ItemClickListener itemClickListener;

    public LiveVisiterAdapter(Context context, List<LiveVisiterInfo.VisiterInfo> visiters) {
        mContext = context;
        mVisiters = visiters;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter asks for no rows.
        return mVisiters == null ? 0 : mVisiters.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisiters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. Only the image and the click listener are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_visiter, parent, false);
        }
        ImageView avatarImage = (ImageView) convertView.findViewById(R.id.iv_person_image);
        final LiveVisiterInfo.VisiterInfo visiter = mVisiters.get(position);
        ImageLoader.loadImage(mContext, avatarImage, visiter.getHeadpic(), R.drawable.live_default_avatar_day);
        // A new listener is set on every bind, so a recycled row reports the visitor it now shows,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onClick(v, visiter);
                }
            }
        });
        return convertView;
    }
}
