/*
 * Applies day or night styling to each row of the user's own comment list. Inflation and row
 * handling come from BaseListAdapter, using the layout id given to the constructor.
 */
package com.cyralin.eastfirst.business.commentary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.base.BaseListAdapter;
import com.cyralin.common.base.BaseViewHolder;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.UserCommentInfo;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * Description：我的评论列表adapter
 */

public class UserCommentAdapter extends BaseListAdapter<UserCommentInfo> {

    public UserCommentAdapter(Context context, List<UserCommentInfo> infos, int itemLayoutId) {
        super(context, infos, itemLayoutId);
    }

    @Override
    public void bindView(BaseViewHolder helper, UserCommentInfo info, int position) {
        RelativeLayout layoutBg = (RelativeLayout) helper.getView(R.id.layout_bg);
        View lineView = helper.getView(R.id.line);
        ImageView icon = (ImageView) helper.getView(R.id.iv_avatar);
        TextView name = (TextView) helper.getView(R.id.tv_name);
        if (BaseApplication.isNightMode) {
            layoutBg.setBackgroundResource(R.drawable.night_listview_item_backgroud);
            // Night mode dims the avatar to 70% opacity, and day mode restores it to full opacity.
            ViewHelper.setAlpha(icon, 0.7f);
            name.setTextColor(Color.parseColor("#888888"));
            lineView.setBackgroundColor(Color.parseColor("#292929"));
        } else {
            layoutBg.setBackgroundResource(R.drawable.listview_item_backgroud_day);
            ViewHelper.setAlpha(icon, 1.0f);
            name.setTextColor(Color.parseColor("#333333"));
            lineView.setBackgroundColor(Color.parseColor("#e3e3e3"));
        }
    }

}
