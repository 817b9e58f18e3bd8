/*
 * Keeps two lists: messages holds only server messages, and rows holds everything shown, which is
 * the server messages plus local ones. Server rows render left-aligned; local rows render
 * right-aligned as text or an image. Older pages go to the front of both lists and newer server
 * messages to the end, while local messages exist only in rows. An empty older page turns hasMore
 * off, and the first addMessages after setFirstLoad(true) turns it back on.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.ChatMessage;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈的对话列表：服务器上的消息按时间排列，刚发出的文字或图片先作为本地消息显示在末尾
 */
public class FeedbackChatAdapter extends BaseAdapter {

    private Context context;
    private List<ChatMessage> messages;
    private List<Object> rows = new ArrayList<Object>();
    private boolean firstLoad;
    private boolean hasMore = true;

    public FeedbackChatAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        // A non-null list is used as given, so messages added here later also appear in the
        // caller's list.
        this.messages = messages == null ? new ArrayList<ChatMessage>() : messages;
        rows.addAll(this.messages);
    }

    /**
     * 服务器上的消息（不含本地消息），用来取翻页的位置
     */
    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * 是否还有更早的消息
     */
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * @param older true 为下拉取到的更早的一页（首次加载也是），插在最前；false 为新到的消息，接在最后
     */
    public void addMessages(List<ChatMessage> list, boolean older) {
        // The first addMessages after setFirstLoad(true) forgets an earlier end-of-history, so a
        // reload can page back again.
        if (firstLoad) {
            // 首次加载：重新开始计算是否还有更早的消息
            firstLoad = false;
            hasMore = true;
        }
        if (list == null || list.isEmpty()) {
            // Only an empty older page ends the history; an empty batch of new messages says
            // nothing about it.
            if (older) {
                hasMore = false;
            }
            return;
        }
        // Example: rows [m3, m4, local] plus older [m1, m2] gives [m1, m2, m3, m4, local]; a newer
        // [m5] then gives [m1, m2, m3, m4, local, m5].
        if (older) {
            messages.addAll(0, list);
            rows.addAll(0, list);
        } else {
            messages.addAll(list);
            // Unlike addLocalMessage, this method does not call notifyDataSetChanged.
            rows.addAll(list);
        }
    }

    /**
     * 刚发出的消息：文字或图片
     */
    public void addLocalMessage(boolean isImage, String text, Bitmap image) {
        rows.add(new LocalMessage(isImage, text, image));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_chat_item, parent, false);
        }
        LinearLayout row = (LinearLayout) convertView;
        TextView timeView = (TextView) convertView.findViewById(R.id.screen_chat_time);
        TextView textView = (TextView) convertView.findViewById(R.id.screen_chat_text);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.screen_chat_image);
        textView.setTextColor(context.getResources().getColor(BaseApplication.isNightMode
                ? R.color.screen_text_night : R.color.screen_text_day));
        Object item = rows.get(position);
        if (item instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) item;
            row.setGravity(Gravity.LEFT);
            // Each branch sets every view's visibility, since the recycled row may last have shown
            // the other kind of message.
            timeView.setVisibility(message.getTime() == null ? View.GONE : View.VISIBLE);
            timeView.setText(message.getTime());
            textView.setVisibility(View.VISIBLE);
            textView.setText(message.getContent());
            imageView.setVisibility(View.GONE);
        } else {
            LocalMessage message = (LocalMessage) item;
            row.setGravity(Gravity.RIGHT);
            timeView.setVisibility(View.GONE);
            if (message.isImage) {
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(message.image);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(message.text);
                imageView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Lives only in rows; it has no time and is never added to messages.
     */
    private static class LocalMessage {
        boolean isImage;
        String text;
        Bitmap image;

        LocalMessage(boolean isImage, String text, Bitmap image) {
            this.isImage = isImage;
            this.text = text;
            this.image = image;
        }
    }
}
