/*
 * Backs a ListView of comments on a news item. Each row is inflated once, its child views are
 * cached in a ViewHolder stored as the view's tag, and the row is rebound on every getView with
 * the comment's avatar, name, time, text and like count. The like state of each row is recomputed
 * at bind time from CommentDingRequest, and applyTheme uses it together with the global night-mode
 * flag to pick the palette. A tap on the like icon updates the shared CommentInfo and the row in
 * place, then passes the comment to the ItemClickListener set through setListener. Taps on the
 * avatar, name or report open other activities, with their data sent as Intent extras.
 */
package com.cyralin.eastfirst.business.commentary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.review.CommentDingRequest;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.FeedBackErrorActivity;
import com.cyralin.eastfirst.common.view.activity.PersonageCentreActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * Description：评论列表adapter
 */

public class CommentAdapter extends BaseAdapter {

    /**
     * Used for inflation, resources and starting activities. Profile taps cast it to Activity, so
     * it must be an Activity whenever avatars or names can be tapped.
     */
    private Context context;
    /**
     * Kept by reference as given, so changes the caller makes to this list show after
     * notifyDataSetChanged. A null list counts as empty.
     */
    private List<CommentInfo> comments;
    /**
     * Optional and receives the comment after a local like. While it is null, like taps only
     * change the row.
     */
    private ItemClickListener listener;
    /**
     * The news item that all listed comments belong to. It is passed to the like-state check and
     * to the report screen.
     */
    private TopNewsInfo topNews;

    public CommentAdapter(Context context, List<CommentInfo> comments, TopNewsInfo topNews) {
        this.context = context;
        this.comments = comments;
        this.topNews = topNews;
    }

    @Override
    public int getCount() {
        if (this.comments == null) {
            return 0;
        }
        return this.comments.size();
    }

    @Override
    public Object getItem(int position) {
        return this.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not comment ids, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentInfo comment = this.comments.get(position);

        return bindView(position, convertView, comment);
    }

    /**
     * Returns the recycled or newly inflated row after binding it. Click listeners are rebuilt on
     * every call, so a recycled row never acts on the comment it showed before.
     */
    private View bindView(final int position, View convertView, final CommentInfo comment) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent view.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_comment_detail, null);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.layoutBg = (RelativeLayout) convertView.findViewById(R.id.layout_bg);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
            holder.username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.content = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.report = (TextView) convertView.findViewById(R.id.tv_report);
            holder.zanNumber = (TextView) convertView.findViewById(R.id.tv_zan_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.loadThumbnailWithPlaceholder(context, holder.avatar, comment.getUserpic(), R.drawable.headicon_default);
        holder.username.setText(comment.getUsername());
        holder.time.setText(TimeUtils.formatTime(comment.getCts()));
        holder.content.setText(comment.getContent());
        // A count of zero shows blank text rather than "0"; a ding of 5 shows "5". The text is set
        // in both branches so a recycled row never keeps an old count.
        if (comment.getDing() == 0) {
            holder.zanNumber.setText("");
        } else {
            holder.zanNumber.setText(comment.getDing() + "");
        }
        // The toped flag is recomputed on each bind as the negation of isExpired for this comment.
        // This overwrites any flag set earlier by a like tap, and applyTheme reads the new value
        // below.
        comment.setToped(!new CommentDingRequest(this.context, topNews, "0", null, null).isExpired(comment));
        // The listener captures this holder and comment, so a tap updates the row that was bound
        // most recently with them.
        holder.zanIcon.setOnClickListener(new ZanClickListener(comment, holder));
        holder.avatar.setOnClickListener(new ProfileClickListener(comment));
        holder.username.setOnClickListener(new ProfileClickListener(comment));
        holder.report.setOnClickListener(new ReportClickListener(comment));

        // Runs after setToped so the like icon and count colour match the state just computed.
        applyTheme(comment, holder);

        return convertView;
    }

    /**
     * isNightMode selects the night drawables and the darker colours. Both branches set the same
     * views, so a recycled row never keeps the other palette.
     */
    private void applyTheme(CommentInfo comment, ViewHolder holder) {
        if (BaseApplication.isNightMode) {
            holder.lineView.setBackgroundColor(Color.parseColor("#292929"));
            holder.layoutBg.setBackgroundColor(Color.parseColor("#151515"));
            ViewHelper.setAlpha(holder.avatar, 0.7f);
            holder.username.setTextColor(Color.parseColor("#6a6a6a"));
            holder.content.setTextColor(Color.parseColor("#6a6a6a"));
            holder.time.setTextColor(Color.parseColor("#555555"));
            holder.report.setTextColor(Color.parseColor("#6a6a6a"));
            if (comment.isToped()) {
                holder.zanIcon.setImageResource(R.drawable.user_comment_has_zan_night);
                holder.zanNumber.setTextColor(Color.parseColor("#55aaec"));
            } else {
                holder.zanIcon.setImageResource(R.drawable.user_comment_zan_night);
                holder.zanNumber.setTextColor(Color.parseColor("#6a6a6a"));
            }
        } else {
            holder.lineView.setBackgroundColor(Color.parseColor("#e3e3e3"));
            holder.layoutBg.setBackgroundColor(Color.parseColor("#ffffff"));
            ViewHelper.setAlpha(holder.avatar, 1.0f);
            holder.username.setTextColor(Color.parseColor("#666666"));
            holder.content.setTextColor(Color.parseColor("#222222"));
            holder.time.setTextColor(Color.parseColor("#999999"));
            holder.report.setTextColor(Color.parseColor("#999999"));
            if (comment.isToped()) {
                holder.zanIcon.setImageResource(R.drawable.user_comment_has_zan_day);
                holder.zanNumber.setTextColor(Color.parseColor("#F44B50"));
            } else {
                holder.zanIcon.setImageResource(R.drawable.user_comment_zan_day);
                holder.zanNumber.setTextColor(Color.parseColor("#999999"));
            }
        }
    }

    /**
     * Switches the row to the liked icon and colour and shows the current ding value. It is called
     * only right after a like, so it has no unliked branch, and unlike bindView it writes the
     * number even when it is zero.
     */
    private void updateZanCount(CommentInfo comment, ViewHolder holder) {
        if (BaseApplication.isNightMode) {
            holder.zanIcon.setImageResource(R.drawable.user_comment_has_zan_night);
            holder.zanNumber.setText(comment.getDing() + "");
            holder.zanNumber.setTextColor(Color.parseColor("#55aaec"));
        } else {
            holder.zanIcon.setImageResource(R.drawable.user_comment_has_zan_day);
            holder.zanNumber.setText(comment.getDing() + "");
            holder.zanNumber.setTextColor(Color.parseColor("#F44B50"));
        }
    }

    /**
     * Opens the error feedback screen for this comment. It passes the news item, the comment's
     * rowkey and from_comment set to true.
     */
    private class ReportClickListener implements View.OnClickListener {
        private CommentInfo comment;

        public ReportClickListener(CommentInfo comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            ClickLog.report("203", "");

            Intent intent = new Intent(context, FeedBackErrorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("newsInfo", topNews);
            bundle.putString("type", "null");
            bundle.putString("index", "0");
            bundle.putBoolean("from_comment", true);
            bundle.putString("comment_rowkey", comment.getRowkey());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the personal centre for the comment's author by packing the author's id, nickname and
     * picture into a LoginInfo extra.
     */
    private class ProfileClickListener implements View.OnClickListener {
        private CommentInfo comment;

        public ProfileClickListener(CommentInfo comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View view) {
            // Throws ClassCastException if the adapter was built with a context that is not an
            // Activity.
            Activity activity = (Activity) context;

            Intent intent = new Intent();
            intent.setClass(activity, PersonageCentreActivity.class);
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccid(comment.getUserid());
            loginInfo.setNickname(comment.getUsername());
            loginInfo.setFigureurl(comment.getUserpic());
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginInfo", loginInfo);
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
    }

    /**
     * A tap on a comment already marked toped only shows a toast. Otherwise the tap increments
     * ding, marks the comment toped, refreshes the row and then hands the view and comment to the
     * listener. For example, a ding of 4 becomes 5 and the row shows "5" in the liked colour.
     */
    private class ZanClickListener implements View.OnClickListener {
        private CommentInfo comment;
        private ViewHolder holder;

        public ZanClickListener(CommentInfo comment, ViewHolder holder) {
            this.comment = comment;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            if (comment.isToped()) {
                MToast.showToast(context, R.string.you_have_toped, 0);
            } else {
                int ding = comment.getDing();
                // The CommentInfo is the same object held in the list, so the new count survives
                // rebinding.
                comment.setDing(ding + 1);
                comment.setToped(true);
                updateZanCount(comment, holder);
                if (listener != null) {
                    listener.onClick(view, comment);
                }
            }
        }
    }

    /**
     * May be called at any time, because each tap reads the field when it happens.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        View lineView;
        RelativeLayout layoutBg;
        ImageView avatar;
        ImageView zanIcon;
        TextView username;
        TextView content;
        TextView time;
        TextView zanNumber;
        TextView report;
    }

}
