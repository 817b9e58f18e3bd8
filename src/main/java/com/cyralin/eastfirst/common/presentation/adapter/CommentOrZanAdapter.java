/*
 * Binds one message row per item into recycled views, coloring the text and the quote background
 * for night or day mode on every bind. The same layout serves both lists. showComment decides
 * whether the content line is the sender's comment or a fixed liked-your-comment string.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.message.data.model.CommentOrZanInfo;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 消息页“评论”和“赞”两个列表：谁、什么时候、回复的内容（评论列表）或“赞了你的评论”（赞列表），下面引用我的评论
 */
public class CommentOrZanAdapter extends BaseAdapter {

    private Context context;
    private List<CommentOrZanInfo.Data> items;
    private boolean showComment = true;

    public CommentOrZanAdapter(Context context, List<CommentOrZanInfo.Data> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * true：评论列表，显示对方的评论内容；false：赞列表
     */
    public void setShowComment(boolean showComment) {
        // Only stored; rows show the new mode the next time they are bound.
        this.showComment = showComment;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_message_item, parent, false);
        }
        CommentOrZanInfo.Data data = items.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.screen_msg_name);
        TextView timeView = (TextView) convertView.findViewById(R.id.screen_msg_time);
        TextView contentView = (TextView) convertView.findViewById(R.id.screen_msg_content);
        TextView quoteView = (TextView) convertView.findViewById(R.id.screen_msg_quote);
        // Colors are chosen on each bind, not at inflation, so a recycled row follows a night-mode
        // switch.
        int textColor = context.getResources().getColor(BaseApplication.isNightMode
                ? R.color.screen_text_night : R.color.screen_text_day);
        nameView.setTextColor(textColor);
        contentView.setTextColor(textColor);
        quoteView.setBackgroundResource(BaseApplication.isNightMode ? R.color.screen_bg_night : R.color.screen_bg_day);
        nameView.setText(data.getAct_name());
        // The time field must be a numeric string; Long.parseLong throws NumberFormatException on
        // anything else, null included.
        timeView.setText(TimeUtils.formatTime(Long.parseLong(data.getTime())));
        if (showComment) {
            contentView.setText(data.getAct_pinglun_content());
        } else {
            contentView.setText(R.string.screen_msg_zan);
        }
        String mine = data.getGet_pinglun_content();
        // Visibility is set in both branches because a recycled row may come from an item that was
        // in the other state.
        if (TextUtils.isEmpty(mine)) {
            quoteView.setVisibility(View.GONE);
        } else {
            quoteView.setVisibility(View.VISIBLE);
            // The quote comes from a format resource with the user's own comment as its argument.
            quoteView.setText(context.getString(R.string.screen_msg_quote, mine));
        }
        return convertView;
    }
}
