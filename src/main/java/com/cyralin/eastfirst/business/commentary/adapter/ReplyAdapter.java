/*
 * Shows up to three replies under a comment, each as a single TextView. Each row starts with the
 * replier's name as a clickable span, followed by the reply text, which is shortened when long. A
 * tap on the name goes to OnReplyClickListener with that reply, and a click listener on the whole
 * text goes to OnMoreClickListener. Both listeners are optional and read when the tap happens.
 * Text colours follow the global night-mode flag at bind time and again when the span is drawn.
 */
package com.cyralin.eastfirst.business.commentary.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * Description：回复列表adapter
 */

public class ReplyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, and entries past the third are never shown.
     */
    private List<CommentInfo> comments;
    private OnReplyClickListener replyListener;
    private OnMoreClickListener moreListener;

    public ReplyAdapter(Context context, List<CommentInfo> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // at most three replies are shown
        int count = 0;
        if (this.comments == null) {
            count = 0;
        } else if(this.comments.size() > 3) {
            count = 3;
        } else {
            count = this.comments.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return this.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_comment_reply, null);
            holder = new ReplyViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.tv_comment);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        // The colour is set on every bind so a recycled row picks up a night-mode change.
        if (BaseApplication.isNightMode) {
            holder.text.setTextColor(context.getResources().getColor(R.color.color_6a6a6a));
        } else {
            holder.text.setTextColor(context.getResources().getColor(R.color.color_1));
        }

        CommentInfo comment = this.comments.get(position);

        SpannableString spannableString = new SpannableString(comment.getUsername() + ": ");
        // The span covers only the name and not the ": " separator, so only the name reacts to
        // span clicks.
        spannableString.setSpan(new UserNameSpan(comment), 0, comment.getUsername().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText replaces any earlier content of a recycled view before the reply is appended.
        holder.text.setText(spannableString);
        int flag = comment.getUsername().length();
        // user name and content together are cut to 60 characters
        if (comment.getContent().length() + flag > 60) {
            // For example, a 10-character name with 70 characters of content totals 80, so the
            // first 50 content characters are kept and "..." is added. The ": " separator is not
            // counted.
            holder.text.append(comment.getContent().substring(0, 60 - flag) + "...");
        } else {
            holder.text.append(comment.getContent());
        }
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onMoreClick();
                }
            }
        });
        // LinkMovementMethod lets the ClickableSpan receive touches on the name.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());

        return convertView;
    }

    public interface OnReplyClickListener {
        void onReplyClick(CommentInfo comment);
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    public void setReplyListener(OnReplyClickListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Handles and styles the name. A click reports this reply, and drawing picks the colour by
     * night mode with no underline or shadow.
     */
    private class UserNameSpan extends ClickableSpan {

        private CommentInfo comment;

        UserNameSpan(CommentInfo comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View widget) {
            if (replyListener != null) {
                replyListener.onReplyClick(comment);
            }
            // Setting the highlight to transparent stops the tapped name from keeping a selection
            // background.
            if (widget instanceof TextView) {
                ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Checked each time the span is drawn, so the name colour follows the current
            // night-mode flag.
            if (BaseApplication.isNightMode) {
                ds.setColor(context.getResources().getColor(R.color.main_blue_night));
            } else {
                ds.setColor(context.getResources().getColor(R.color.color_576b93));
            }
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    class ReplyViewHolder {
        TextView text;
    }

}
