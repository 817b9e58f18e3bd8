/*
 * Binds fan entries to rows that show an avatar, nickname and introduction, plus a right arrow and
 * a divider line. getView inflates a row only once, keeps its child views in a ViewHolder stored
 * in the view's tag, and then on every bind fills the row from the entry at that position. Each
 * bind also restyles the row for day or night. The static BaseApplication.isNightMode flag is read
 * at bind time, so a row shows a mode switch only when it is bound again.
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
 * 我的粉丝页面适配器
 */
public class FanListAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * The caller's list reference is stored without a copy, so later changes to that list show up
     * after notifyDataSetChanged. It may be null.
     */
    private List<LiveFanInfo.Data> mFanList;

    public FanListAdapter(Context context, List<LiveFanInfo.Data> people) {
        mContext = context;
        mFanList = people;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks for no views while there is no data.
        return mFanList == null?0:mFanList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the list offers no recycled view, because a recycled row
        // already carries its holder in its tag and skips the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_my_fans, parent, false);
            viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_person_image);
            viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow_right);
            viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.desText = (TextView) convertView.findViewById(R.id.tv_des);
            viewHolder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //加载头像
        if (BaseApplication.isNightMode) {
            ImageLoader.loadImage(mContext, viewHolder.avatarImage, mFanList.get(position).getHeadpic(), R.drawable.live_default_avatar_night);
        } else {
            ImageLoader.loadImage(mContext, viewHolder.avatarImage, mFanList.get(position).getHeadpic(), R.drawable.live_default_avatar_day);
        }

        viewHolder.nicknameText.setText(mFanList.get(position).getNickname());
        viewHolder.desText.setText(mFanList.get(position).getIntroduce());

        // The theme is applied on every bind, not only when the row is inflated, because a
        // recycled row may have been styled under the other mode.
        applyTheme(convertView, viewHolder);
        return convertView;
    }

    class ViewHolder {
        ImageView avatarImage;
        ImageView arrowImage;
        TextView nicknameText;
        TextView desText;
        View lineView;
    }

    /**
     * Every styled property is set in both branches. Night dims the avatar to 0.7 alpha and day
     * puts it back to 1.0, which is needed when a row drawn at night is reused in day mode.
     */
    private void applyTheme(View v, ViewHolder viewHolder) {
        if (BaseApplication.isNightMode) {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.color_212121));
            ViewHelper.setAlpha(viewHolder.avatarImage, 0.7f);
            viewHolder.arrowImage.setImageResource(R.drawable.ic_usr_page_item_forward_night);
            viewHolder.nicknameText.setTextColor(mContext.getResources().getColor(R.color.color_6));
            viewHolder.desText.setTextColor(mContext.getResources().getColor(R.color.color_3));
            viewHolder.lineView.setBackgroundColor(mContext.getResources().getColor(R.color.common_line_night));
        } else {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            ViewHelper.setAlpha(viewHolder.avatarImage, 1.0f);
            viewHolder.arrowImage.setImageResource(R.drawable.ic_usr_page_item_forward);
            viewHolder.nicknameText.setTextColor(mContext.getResources().getColor(R.color.color_1));
            viewHolder.desText.setTextColor(mContext.getResources().getColor(R.color.color_7));
            viewHolder.lineView.setBackgroundColor(mContext.getResources().getColor(R.color.common_line_day));
        }

    }
}
