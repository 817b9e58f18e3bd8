/*
 * Shows followed anchors in a list, one row each, binding avatar, nickname and introduction from
 * LiveFanInfo.Data. Rows are inflated once and reused through a ViewHolder. Every bind reapplies
 * the content, the follow button state and the day or night colours, because a recycled row may
 * still show another item's data. When showFollow is set, tapping a row's button hands that row's
 * position to FanItemClickListener, and the owner decides what to do.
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
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 主播关注列表适配器，showFollow 为 true 时每行带关注/取消关注按钮
 */
public class LiveFanAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Stores the caller's list itself, not a copy. Changes the caller makes appear after
     * notifyDataSetChanged.
     */
    private List<LiveFanInfo.Data> mFanList;
    private boolean showFollow;
    private FanItemClickListener fanItemClickListener;

    public LiveFanAdapter(Context context, List<LiveFanInfo.Data> fans, boolean showFollow) {
        mContext = context;
        mFanList = fans;
        this.showFollow = showFollow;
    }

    public void setFanItemClickListener(FanItemClickListener listener) {
        this.fanItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are never asked for a position.
        return mFanList == null ? 0 : mFanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates a row only when there is no view to recycle. The holder is stored as the view's
        // tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_follow, parent, false);
            viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_person_image);
            viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.desText = (TextView) convertView.findViewById(R.id.tv_des);
            viewHolder.followText = (TextView) convertView.findViewById(R.id.tv_follow);
            viewHolder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LiveFanInfo.Data fan = mFanList.get(position);
        // The placeholder avatar follows night mode, so a missing or still-loading picture matches
        // the theme.
        ImageLoader.loadImage(mContext, viewHolder.avatarImage, fan.getHeadpic(),
                BaseApplication.isNightMode ? R.drawable.live_default_avatar_night : R.drawable.live_default_avatar_day);
        viewHolder.nicknameText.setText(fan.getNickname());
        viewHolder.desText.setText(fan.getIntroduce());

        if (showFollow) {
            viewHolder.followText.setVisibility(View.VISIBLE);
            // isHasCancel 为 true 表示已取消关注，按钮显示"关注"
            viewHolder.followText.setText(fan.isHasCancel() ? R.string.live_follow : R.string.live_cancel);
            // Sets a new listener on every bind because a recycled button would otherwise report
            // the position of the row it showed before. The listener field is read when the button
            // is clicked, so it can be set after the adapter is created.
            viewHolder.followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fanItemClickListener != null) {
                        fanItemClickListener.onFollowClick(position);
                    }
                }
            });
        } else {
            // With showFollow off, the button is removed from the layout, not just hidden.
            viewHolder.followText.setVisibility(View.GONE);
        }

        // Reapplies the theme on every bind so a recycled row drawn in the other mode gets the
        // current colours.
        applyTheme(convertView, viewHolder);
        return convertView;
    }

    /**
     * Night mode uses a dark background, dims the avatar to 70% opacity and switches the text and
     * divider colours. Day mode restores full opacity and the light colours.
     */
    private void applyTheme(View v, ViewHolder viewHolder) {
        if (BaseApplication.isNightMode) {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.color_212121));
            ViewHelper.setAlpha(viewHolder.avatarImage, 0.7f);
            viewHolder.nicknameText.setTextColor(mContext.getResources().getColor(R.color.color_6));
            viewHolder.desText.setTextColor(mContext.getResources().getColor(R.color.color_3));
            viewHolder.lineView.setBackgroundColor(mContext.getResources().getColor(R.color.common_line_night));
        } else {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            ViewHelper.setAlpha(viewHolder.avatarImage, 1.0f);
            viewHolder.nicknameText.setTextColor(mContext.getResources().getColor(R.color.color_1));
            viewHolder.desText.setTextColor(mContext.getResources().getColor(R.color.color_7));
            viewHolder.lineView.setBackgroundColor(mContext.getResources().getColor(R.color.common_line_day));
        }
    }

    class ViewHolder {
        ImageView avatarImage;
        TextView nicknameText;
        TextView desText;
        TextView followText;
        View lineView;
    }

    /**
     * Receives the list index of the row whose button was tapped. It is the owner's job to update
     * that item, for example its hasCancel flag, and refresh the list.
     */
    public interface FanItemClickListener {
        void onFollowClick(int position);
    }
}
