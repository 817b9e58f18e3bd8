/*
 * Shows the nested replies under one comment as a list inside a tinted box, with a "read more"
 * line when the comment has more than three replies. setComment builds a new ReplyAdapter for each
 * comment and forwards the adapter's nickname and more taps to listeners the host sets, and
 * updateTheme sets the box and link colours for day or night mode.
 */
package com.cyralin.eastfirst.common.view.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.adapter.ReplyAdapter;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.common.view.widget.OtherListView;
import com.cyralin.eastnews.R;

import java.util.List;

public class CommentSecondView extends LinearLayout {

    private OtherListView listView;

    private ReplyAdapter adapter;

    private TextView moreCommentText;

    private NickNameClickListener nickNameListener;

    private MoreClickListener moreListener;

    private Context context;

    public CommentSecondView(Context context) {
        super(context);
        initView(context);
    }

    public CommentSecondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Stored before inflating so setComment can later build the adapter and format the
        // more-text string with it.
        this.context = context;
        inflate(this.context, R.layout.item_comment_second, this);
        moreCommentText = (TextView) findViewById(R.id.tv_more_comment);
        listView = (OtherListView) findViewById(R.id.listView);
        // Runs right after the lookups because it colours moreCommentText.
        updateTheme();
        // Setting a click listener makes this view clickable, so taps on its blank area are
        // consumed here instead of reaching the view underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void updateTheme() {
        if (BaseApplication.isNightMode) {
            moreCommentText.setTextColor(getResources().getColor(R.color.main_blue_night));
            this.setBackgroundColor(getResources().getColor(R.color.color_292929));
        } else {
            moreCommentText.setTextColor(getResources().getColor(R.color.color_576b93));
            this.setBackgroundColor(getResources().getColor(R.color.color_f3f3f5));
        }
    }

    /**
     * A comment with no reviews hides the whole view and returns, keeping the previous adapter;
     * otherwise a fresh adapter replaces it and the view is made visible at the end, which undoes
     * an earlier GONE when the view is reused.
     */
    public void setComment(CommentInfo commentInfo) {
        List<CommentInfo> list = commentInfo.getReviews();
        if (list == null || list.size() == 0) {
            setVisibility(GONE);
            return;
        }
        adapter = new ReplyAdapter(context, list);
        // The listener fields are read at click time, so listeners set after setComment still take
        // effect.
        adapter.setReplyListener(new ReplyAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(CommentInfo info) {
                if (nickNameListener != null) {
                    nickNameListener.onNickNameClick(info);
                }
            }
        });
        adapter.setMoreListener(new ReplyAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                if (moreListener != null) {
                    moreListener.onMoreClick();
                }
            }
        });
        listView.setAdapter(adapter);
        // The more line depends on getRev, not on the list size: a count of 5 shows it with "5"
        // put into the read_more_comment format, while 3 or fewer hides it.
        int repliesCount = commentInfo.getRev();
        if (repliesCount > 3) {
            moreCommentText.setVisibility(VISIBLE);
            moreCommentText.setText(String.format(context.getResources().getString(R.string.read_more_comment), repliesCount + ""));
        } else {
            moreCommentText.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }

    public interface NickNameClickListener {
        void onNickNameClick(CommentInfo info);
    }

    public interface MoreClickListener {
        void onMoreClick();
    }

    public void setNickNameClickListener(NickNameClickListener listener) {
        nickNameListener = listener;
    }

    public void setMoreClickListener(MoreClickListener listener) {
        moreListener = listener;
    }

}
