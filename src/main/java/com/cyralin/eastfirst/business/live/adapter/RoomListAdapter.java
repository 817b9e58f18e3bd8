/*
 * Feeds a sticky-header list of live rooms. One header holds two entry buttons, and each row shows
 * an anchor's avatar, nickname, viewer count, optional title, a full-width cover and a live or
 * playback label. getHeaderView and getView pass their work to getHeadView and getContentView,
 * which inflate once, keep a holder in the view's tag and rebind on each call. Header clicks go to
 * an OnHeaderClickListener. Avatar or nickname clicks open LiveAnchorInfoActivity with the room's
 * accid. Night mode and login state are read on every bind.
 */
package com.cyralin.eastfirst.business.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.view.activity.LiveAnchorInfoActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.StickyListHeadersAdapter;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 直播列表页面适配器
 */
public class RoomListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context mContext;
    private List<LiveRoomInfo.Rooms> mLiveList;
    /**
     * The listener can be set through this public field or through setOnHeaderClickListener. It is
     * read when a click happens, so it may be set or replaced after the header is bound, and while
     * it is null header clicks do nothing.
     */
    public OnHeaderClickListener mListener;

    public RoomListAdapter(Context context, List<LiveRoomInfo.Rooms> roomsList) {
        mContext = context;
        mLiveList = roomsList;
    }

    @Override
    public int getCount() {
        // A null room list counts as zero rows.
        return mLiveList == null ? 0 : mLiveList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLiveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return getHeadView(position, convertView, parent);
    }

    @Override
    public long getHeaderId(int i) {
        // Every row returns the same id 1, so the sticky adapter puts all rows in one group under
        // one header.
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getContentView(position, convertView, parent);
    }

    /**
     * The header is inflated once and then reused through its tag. Theme, icons and both click
     * listeners are applied again on every call.
     */
    private View getHeadView(final int position, View convertView, ViewGroup parent) {
        HeadViewHolder headViewHolder = null;
        if (convertView == null) {
            headViewHolder = new HeadViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zhibo_list_header, parent, false);
            headViewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            headViewHolder.liveLayout = (LinearLayout) convertView.findViewById(R.id.layout_live);
            headViewHolder.liveCenterLayout = (LinearLayout) convertView.findViewById(R.id.layout_live_center);
            headViewHolder.openLiveImage = (ImageView) convertView.findViewById(R.id.iv_open_live);
            headViewHolder.liveCenterImage = (ImageView) convertView.findViewById(R.id.iv_live_center);
            headViewHolder.horizontalLine = convertView.findViewById(R.id.horizontal_line);
            headViewHolder.verticalLine = convertView.findViewById(R.id.vertical_line);
            convertView.setTag(headViewHolder);
        } else {
            headViewHolder = (HeadViewHolder) convertView.getTag();
        }

        //主题修改
        applyHeaderTheme(convertView, headViewHolder);

        // These listeners look up mListener when the click happens rather than capturing it, so a
        // listener registered after the header is bound still gets the click.
        headViewHolder.liveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLiveClick();
                }
            }
        });

        headViewHolder.liveCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLiveCenterClick();
                }
            }
        });

        return convertView;
    }

    /**
     * A content row is inflated once, and its holder is kept in the tag so later binds skip the
     * view lookups.
     */
    private View getContentView(final int position, View convertView, ViewGroup parent) {
        ContentViewHolder contentViewHolder = null;
        if (convertView == null) {
            contentViewHolder = new ContentViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zhibo_list_content, parent, false);
            contentViewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
            contentViewHolder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.layout_title);
            contentViewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_person_image);
            contentViewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_thumb);
            contentViewHolder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
            contentViewHolder.numberDesText = (TextView) convertView.findViewById(R.id.tv_number_des);
            contentViewHolder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
            contentViewHolder.liveStatusText = (TextView) convertView.findViewById(R.id.tv_live_status);
            contentViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            contentViewHolder.spaceView = convertView.findViewById(R.id.view_space);
            convertView.setTag(contentViewHolder);
        } else {
            contentViewHolder = (ContentViewHolder) convertView.getTag();
        }

        //主题切换
        applyContentTheme(convertView, contentViewHolder);

        // Both handlers capture this bind's position, and they are set again on every bind so a
        // recycled row never opens the anchor of the room it showed before. The list is read when
        // the click happens, so it must still hold a room at that index.
        contentViewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar and nickname taps report the same click id before opening the anchor page
                // with the room's accid.
                ClickLog.report("174", null);
                Intent intent = new Intent(mContext, LiveAnchorInfoActivity.class);
                intent.putExtra("accid", mLiveList.get(position).getAccid());
                mContext.startActivity(intent);
            }
        });

        contentViewHolder.nicknameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLog.report("174", null);
                Intent intent = new Intent(mContext, LiveAnchorInfoActivity.class);
                intent.putExtra("accid", mLiveList.get(position).getAccid());
                mContext.startActivity(intent);
            }
        });

        LiveRoomInfo.Rooms rooms = mLiveList.get(position);
        contentViewHolder.nicknameText.setText(rooms.getNickname());

        // Shows the actual count plus one, and a negative count shows 1. So actual 5 shows "6",
        // actual 0 shows "1", and actual -3 shows "1". The + operators run left to right, so the
        // number is added before it is joined to the empty string.
        contentViewHolder.numberText.setText(rooms.getActual() < 0 ? 1 + "" : rooms.getActual() + 1 + "");

        // A null or empty title hides the whole title area. Otherwise the area is made visible
        // again, because a recycled row may come from a room that hid it.
        if (TextUtils.isEmpty(rooms.getTitle())) {
            contentViewHolder.titleLayout.setVisibility(View.GONE);
        } else {
            contentViewHolder.titleLayout.setVisibility(View.VISIBLE);
            contentViewHolder.titleText.setText(rooms.getTitle());
        }


        // Avatar and cover each get a placeholder that matches the current mode.
        if (BaseApplication.isNightMode) {
            ImageLoader.loadImage(mContext, contentViewHolder.avatarImage, rooms.getHeadpic(), R.drawable.live_default_avatar_night); //主播头像
            ImageLoader.loadImage(mContext, contentViewHolder.thumbImage, rooms.getCoverpic(), R.drawable.video_detail_backgroud_night);  //封面大图
        } else {
            ImageLoader.loadImage(mContext, contentViewHolder.avatarImage, rooms.getHeadpic(), R.drawable.live_default_avatar_day); //主播头像
            ImageLoader.loadImage(mContext, contentViewHolder.thumbImage, rooms.getCoverpic(), R.drawable.video_detail_backgroud);  //封面大图
        }

        // The cover spans the full screen width, with height in a 708:720 ratio to it. The
        // multiply runs before the integer divide, so a 1080-pixel screen gives 1080 * 708 / 720 =
        // 1062.
        ViewGroup.LayoutParams params = contentViewHolder.thumbImage.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(mContext);
        params.height = ScreenUtils.getScreenWidth(mContext) * 708 / 720;
        contentViewHolder.thumbImage.setLayoutParams(params);

        // A null status compares unequal and is shown as playback. The caption next to the count
        // changes with the label, so a live room reads as watching and any other room reads as
        // watched.
        if ("0".equals(rooms.getLivestatus())) {   //0 表示直播中
            contentViewHolder.liveStatusText.setText(mContext.getString(R.string.live));
            contentViewHolder.numberDesText.setText(mContext.getString(R.string.live_watching));
        } else {
            contentViewHolder.liveStatusText.setText(mContext.getString(R.string.live_playback));
            contentViewHolder.numberDesText.setText(mContext.getString(R.string.live_watched));
        }

        //直播状态设置圆角和黑色透明
        GradientDrawable backgroundDry = ShapeUtils.createRoundedAlphaDrawable(mContext.getResources().getColor(R.color.black), 10, 153);
        ShapeUtils.setBackground(contentViewHolder.liveStatusText, backgroundDry);

        return convertView;
    }

    class HeadViewHolder {
        LinearLayout contentLayout;
        LinearLayout liveLayout;
        LinearLayout liveCenterLayout;
        ImageView openLiveImage;
        ImageView liveCenterImage;
        View horizontalLine;
        View verticalLine;
    }

    class ContentViewHolder {
        RelativeLayout contentLayout;
        RelativeLayout titleLayout;
        ImageView avatarImage;
        ImageView thumbImage;
        TextView nicknameText;
        TextView numberText;
        TextView numberDesText;
        TextView liveStatusText;
        TextView titleText;
        View spaceView;
    }

    /**
     * Colors and icons are set in every branch, so a recycled header never keeps the styling of
     * another mode or account state.
     */
    private void applyHeaderTheme(View v, HeadViewHolder headViewHolder) {
        if (BaseApplication.isNightMode) {
            headViewHolder.contentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_292929));
            headViewHolder.horizontalLine.setBackgroundColor(mContext.getResources().getColor(R.color.color_151515));
            headViewHolder.verticalLine.setBackgroundColor(mContext.getResources().getColor(R.color.common_line_night));
        } else {
            headViewHolder.contentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            headViewHolder.horizontalLine.setBackgroundColor(mContext.getResources().getColor(R.color.color_f4f4f4));
            headViewHolder.verticalLine.setBackgroundColor(mContext.getResources().getColor(R.color.common_line_day));
        }

        // The anchor icon pair is used only when the user is online, login info exists and it has
        // authority. A logged-in user without login info or authority, and any logged-out user,
        // sees the regular icon pair.
        AccountManager instance = AccountManager.getInstance(mContext);

        if (instance.isOnLine()) {
            LoginInfo loginInfo = instance.getCurrentLoginInfo(mContext);
            if (loginInfo != null && loginInfo.isHasAuthority()) { //判断是否有主播权限
                headViewHolder.openLiveImage.setImageResource(R.drawable.open_live);
                headViewHolder.liveCenterImage.setImageResource(R.drawable.live_center);
            } else {
                headViewHolder.openLiveImage.setImageResource(R.drawable.live_header_guanzhu);
                headViewHolder.liveCenterImage.setImageResource(R.drawable.live_header_history);
            }
        } else {  //如果未登录，直接显示为普通用户的样式
            headViewHolder.openLiveImage.setImageResource(R.drawable.live_header_guanzhu);
            headViewHolder.liveCenterImage.setImageResource(R.drawable.live_header_history);
        }
    }

    /**
     * Night mode dims the avatar and cover to 0.7 alpha, and day mode puts them back to 1.0. Both
     * branches set every property so recycled rows change mode cleanly.
     */
    private void applyContentTheme(View v, ContentViewHolder contentViewHolder) {
        if (BaseApplication.isNightMode) {
            contentViewHolder.contentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_292929));
            contentViewHolder.titleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_292929));
            ViewHelper.setAlpha(contentViewHolder.avatarImage, 0.7f);
            ViewHelper.setAlpha(contentViewHolder.thumbImage, 0.7f);
            contentViewHolder.nicknameText.setTextColor(mContext.getResources().getColor(R.color.color_6));
            contentViewHolder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_6));
            contentViewHolder.numberText.setTextColor(mContext.getResources().getColor(R.color.main_blue_night));
            contentViewHolder.numberDesText.setTextColor(mContext.getResources().getColor(R.color.color_3));
            contentViewHolder.spaceView.setBackgroundColor(mContext.getResources().getColor(R.color.color_151515));
        } else {
            contentViewHolder.contentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            contentViewHolder.titleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            ViewHelper.setAlpha(contentViewHolder.avatarImage, 1.0f);
            ViewHelper.setAlpha(contentViewHolder.thumbImage, 1.0f);
            contentViewHolder.nicknameText.setTextColor(mContext.getResources().getColor(R.color.color_1));
            contentViewHolder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_1));
            contentViewHolder.numberText.setTextColor(mContext.getResources().getColor(R.color.main_red_day));
            contentViewHolder.numberDesText.setTextColor(mContext.getResources().getColor(R.color.color_7));
            contentViewHolder.spaceView.setBackgroundColor(mContext.getResources().getColor(R.color.color_f4f4f4));
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns off header click handling.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.mListener = listener;
    }

    /**
     * liveLayout clicks call onLiveClick and liveCenterLayout clicks call onLiveCenterClick. These
     * calls are the same whichever icon pair the header shows, so the listener decides what each
     * one means for the current user.
     */
    public interface OnHeaderClickListener {
        public void onLiveClick();

        public void onLiveCenterClick();
    }
}
