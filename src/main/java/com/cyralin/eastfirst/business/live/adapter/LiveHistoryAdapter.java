/*
 * Shows past live rooms in a list with cover, title, anchor nickname, formatted start time and
 * viewer count. Rows are inflated once and reused through a ViewHolder. Every bind rewrites the
 * content and the background, cover opacity, title and nickname colours for the current day or
 * night mode. The list passed in is kept by reference, so the caller changes it and calls
 * notifyDataSetChanged.
 */
package com.cyralin.eastfirst.business.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 直播记录列表适配器：封面、标题、主播、开始时间、观看人数
 */
public class LiveHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<LiveRoomInfo.Rooms> mRooms;

    public LiveHistoryAdapter(Context context, List<LiveRoomInfo.Rooms> rooms) {
        mContext = context;
        mRooms = rooms;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are not called for any position.
        return mRooms == null ? 0 : mRooms.size();
    }

    @Override
    public Object getItem(int position) {
        return mRooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when there is no view to recycle, and stores the holder as its tag
        // for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_history, parent, false);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_thumb);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LiveRoomInfo.Rooms room = mRooms.get(position);
        ImageLoader.loadImage(mContext, holder.coverImage, room.getCoverpic(), R.drawable.live_default_avatar_day);
        holder.titleText.setText(room.getTitle());
        holder.nicknameText.setText(room.getNickname());
        // starttime must be a decimal number string. Long.parseLong throws NumberFormatException
        // for null or any other text. The parsed value is passed to TimeUtils.formatTime.
        holder.timeText.setText(TimeUtils.formatTime(Long.parseLong(room.getStarttime())));
        // actual is an int, so it is turned into text here. Passing the int straight to setText
        // would treat it as a resource id.
        holder.numText.setText(String.valueOf(room.getActual()));

        // The colours are set again on every bind so a recycled row matches the current mode.
        // Night mode dims the cover to 70% opacity.
        if (BaseApplication.isNightMode) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_212121));
            ViewHelper.setAlpha(holder.coverImage, 0.7f);
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_6));
            holder.nicknameText.setTextColor(mContext.getResources().getColor(R.color.color_3));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            ViewHelper.setAlpha(holder.coverImage, 1.0f);
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_1));
            holder.nicknameText.setTextColor(mContext.getResources().getColor(R.color.color_7));
        }
        return convertView;
    }

    class ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView nicknameText;
        TextView timeText;
        TextView numText;
    }
}
