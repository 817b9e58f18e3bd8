/*
 * Binds replay rooms to tiles that show a square cover thumbnail and a status label. On each bind
 * the thumbnail is sized from the screen width and the cover is loaded with a day or night
 * placeholder. The label reads live or playback depending on the room's status string, and it gets
 * a rounded dark background.
 */
package com.cyralin.eastfirst.business.live.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 直播回放列表适配器
 */
public class PlaybackListAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * The stored list may be null, and getCount then reports no tiles.
     */
    private List<LiveRoomInfo.Rooms> mPlaybackList;

    public PlaybackListAdapter(Context context, List<LiveRoomInfo.Rooms> playbackList) {
        mContext = context;
        mPlaybackList = playbackList;
    }

    @Override
    public int getCount() {
        return mPlaybackList == null?0:mPlaybackList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlaybackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_playback, parent, false);
            viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_thumb);
            viewHolder.liveStatusText = (TextView) convertView.findViewById(R.id.tv_live_status);
            convertView.setTag(viewHolder);
        } else {
            // A recycled tile reuses the holder kept in its tag, so only the data and size below
            // are set again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LiveRoomInfo.Rooms rooms = mPlaybackList.get(position);

        // Width and height get the same value, so the thumbnail is square: one third of the screen
        // width after two 16dp margins are taken off, with integer division dropping any
        // remainder. For example, with a 1080-pixel screen and 16dp at 48 pixels, each side is
        // (1080 - 96) / 3 = 328.
        ViewGroup.LayoutParams p = viewHolder.thumbImage.getLayoutParams();
        p.width = (ScreenUtils.getScreenWidth(mContext) - DensityUtils.dpToPx(mContext, 16) *2) / 3;
        p.height = (ScreenUtils.getScreenWidth(mContext) - DensityUtils.dpToPx(mContext, 16) *2) / 3;
        viewHolder.thumbImage.setLayoutParams(p);

        if (BaseApplication.isNightMode) {
            ImageLoader.loadImage(mContext, viewHolder.thumbImage, rooms.getCoverpic(),R.drawable.video_detail_backgroud_night);
        } else {
            ImageLoader.loadImage(mContext, viewHolder.thumbImage, rooms.getCoverpic(),R.drawable.video_detail_backgroud);
        }


        // The comparison starts from the literal, so a null status takes the playback branch and
        // does not throw.
        if ("0".equals(rooms.getLivestatus())) {   //0 表示直播中
            viewHolder.liveStatusText.setText(mContext.getString(R.string.live));
        } else {
            viewHolder.liveStatusText.setText(mContext.getString(R.string.live_playback));
        }

        //直播状态设置圆角和黑色透明
        GradientDrawable backgroundDry = ShapeUtils.createRoundedAlphaDrawable(mContext.getResources().getColor(R.color.black), 10, 153);
        ShapeUtils.setBackground(viewHolder.liveStatusText, backgroundDry);
        return convertView;
    }

    class ViewHolder {
        ImageView thumbImage;
        TextView liveStatusText;
    }
}
