/*
 * Feeds a sticky-header list of news comments, holding its own copy of the comment rows and
 * turning each into a row view plus a section title chosen by the row's comment flag. Pages of
 * server data enter through appendReviews, while addNewComment, updateDing and addReview change
 * single rows in place; each of these refreshes the list when it changes data. The news item and
 * ban value kept from the latest appendReviews or addNewComment call are shared by the like-state
 * check at bind time and the comment detail screen. Taps on a row open the author's profile,
 * record a like locally and pass it to the outside listener, or open the comment detail screen.
 */
package com.cyralin.eastfirst.business.commentary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.review.CommentDingRequest;
import com.cyralin.eastfirst.business.commentary.view.activity.CommentDetailActivity;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.PersonageCentreActivity;
import com.cyralin.eastfirst.common.view.comment.CommentSecondView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.StickyListHeadersAdapter;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表Adapter
 */
public class NewsCommentAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    /**
     * Never null after construction: the constructor always assigns a fresh list, which every add
     * and clear then changes in place.
     */
    private List<CommentInfo> comments;

    /**
     * Null until appendReviews or addNewComment sets it, so rows bound before then build their
     * like request with a null news item.
     */
    private TopNewsInfo topNewsInfo;
    /**
     * Taken from the last ReviewInfo appended and only passed on to the comment detail screen.
     */
    private int ban = 0;//是否禁言

    private ItemClickListener commentListener;//评论点赞
    public NewsCommentAdapter(Context context, List<CommentInfo> comments) {
        // The caller's list is copied into a list this adapter owns, so later appends and clears
        // leave the caller's list alone; a null argument leaves the adapter empty.
        this.comments = new ArrayList<>();
        this.context = context;
        if (comments != null) {
            this.comments.addAll(comments);
        }
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across inserts such as
        // addNewComment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCommentView(position, convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the row's comment flag, so rows that share a flag share one title
        // header, and getTitleView picks the title from the same flag.
        return comments.get(position).getCommentFlag();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return getTitleView(position, convertView, parent);
    }

    /**
     * Binds one comment row using the view-holder pattern, so the child views are looked up once
     * per inflated view and reused when the list recycles it.
     */
    private View getCommentView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_newsdetail_comment, parent, false);
            holder.line = convertView.findViewById(R.id.line);
            holder.layoutBg = (RelativeLayout) convertView.findViewById(R.id.layout_bg);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
            holder.username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.commentNumber = (TextView) convertView.findViewById(R.id.tv_comment_number);
            holder.zanNumber = (TextView) convertView.findViewById(R.id.tv_zan_number);
            holder.addOne = (TextView) convertView.findViewById(R.id.tv_add_one);
            holder.commentSecondView = (CommentSecondView) convertView.findViewById(R.id.commentSecondView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Everything below runs on every bind, even for a recycled view, because the holder still
        // shows the previous comment's data and listeners.
        final CommentInfo info = comments.get(position);
            ImageLoader.loadThumbnailWithPlaceholder(context, holder.avatar, info.getUserpic(), R.drawable.image_usr_default);
            holder.username.setText(info.getUsername());
            holder.comment.setText(info.getContent());
            holder.time.setText(TimeUtils.formatTime(info.getCts()));
            if (info.getDing() == 0) {//点赞数为0时不显示数量
                // Text is cleared rather than left alone so a recycled row does not keep the old
                // comment's count.
                holder.zanNumber.setText("");
            } else {
                holder.zanNumber.setText(info.getDing() + "");
            }

            holder.commentNumber.setText(info.getRev() + "");
            holder.commentSecondView.setComment(info);

            // The liked state is recomputed on every bind: a comment counts as liked while this
            // request reports it as not expired. This must run before applyTheme, which picks the
            // like icon and count colour from isToped.
            CommentDingRequest dingRequest = new CommentDingRequest(context, topNewsInfo, "0", null, null);
            info.setToped(!dingRequest.isExpired(info));

            // New listeners are made on each bind so that each one holds the comment now shown,
            // not the one a recycled view showed before.
            holder.avatar.setOnClickListener(new UserClickListener(info));
            holder.username.setOnClickListener(new UserClickListener(info));
            holder.zanIcon.setOnClickListener(new ZanClickListener(info, holder.zanIcon, holder.zanNumber, holder.addOne));
            holder.layoutBg.setOnClickListener(new DetailClickListener(info));
            holder.commentSecondView.setOnClickListener(new DetailClickListener(info));
            // The nickname listener takes the comment from the callback itself, not from this row,
            // so it opens whichever profile the second view passes back.
            holder.commentSecondView.setNickNameClickListener(new NickNameClickListener());
            holder.commentSecondView.setMoreClickListener(new MoreClickListener(info));
            holder.commentSecondView.updateTheme();
            applyTheme(info, holder);

        return convertView;
    }

    /**
     * Builds the sticky section header; it is recoloured and retitled on each call because a
     * recycled header may come from the other section or an earlier theme.
     */
    private View getTitleView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_newsdetail_comment_title, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.gapView = convertView.findViewById(R.id.view_gap);

            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // When isNightMode is set the night colours apply; otherwise the day colours apply.
        if (BaseApplication.isNightMode) {
            holder.gapView.setBackgroundColor(AppUtils.getColor(R.color.blue_night));
            holder.titleView.setTextColor(AppUtils.getColor(R.color.blue_night));
        } else {
            holder.gapView.setBackgroundColor(AppUtils.getColor(R.color.main_red_day));
            holder.titleView.setTextColor(AppUtils.getColor(R.color.main_red_day));
        }

        int commentFlag = comments.get(position).getCommentFlag();
        // Flag 1 gets the 最新评论 (latest comments) title; any other flag value, including ones this
        // adapter never sets, gets the 热门评论 (hot comments) title.
        if (commentFlag == 1) {
            holder.titleView.setText("最新评论");
        } else {
            holder.titleView.setText("热门评论");
        }

        return convertView;
    }

    /**
     * The listener is told about a like only after the row has already bumped its local count;
     * with none set, a like changes only the screen.
     */
    public void setCommentListener(ItemClickListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Sets every colour and icon of a bound row from the global night-mode switch, and the like
     * icon and count colour also from the comment's liked state, so isToped must already be up to
     * date.
     */
    private void applyTheme(CommentInfo mCommentInfo, ItemHolder holder) {
        if (BaseApplication.isNightMode) {
            holder.line.setBackgroundColor(Color.parseColor("#292929"));
            holder.layoutBg.setBackgroundResource(R.drawable.night_newsdetail_listview_item_backgroud);
            ViewHelper.setAlpha(holder.avatar, 0.7f);
            holder.commentIcon.setImageResource(R.drawable.user_comment_write_night);

            if (mCommentInfo.isToped()) {
                holder.zanIcon.setImageResource(R.drawable.user_comment_has_zan_night);
                holder.zanNumber.setTextColor(Color.parseColor("#55aaec"));
            } else {
                holder.zanIcon.setImageResource(R.drawable.user_comment_zan_night);
                holder.zanNumber.setTextColor(Color.parseColor("#6a6a6a"));
            }
            holder.username.setTextColor(Color.parseColor("#6a6a6a"));
            holder.comment.setTextColor(Color.parseColor("#6a6a6a"));
            holder.time.setTextColor(Color.parseColor("#555555"));
            holder.commentNumber.setTextColor(Color.parseColor("#6a6a6a"));
        } else {
            holder.line.setBackgroundColor(Color.parseColor("#e3e3e3"));
            holder.layoutBg.setBackgroundResource(R.drawable.listview_item_backgroud1);
            ViewHelper.setAlpha(holder.avatar, 1.0f);
            holder.commentIcon.setImageResource(R.drawable.user_comment_write_day);

            if (mCommentInfo.isToped()) {
                holder.zanIcon.setImageResource(R.drawable.user_comment_has_zan_day);
                holder.zanNumber.setTextColor(Color.parseColor("#F44B50"));
            } else {
                holder.zanIcon.setImageResource(R.drawable.user_comment_zan_day);
                holder.zanNumber.setTextColor(Color.parseColor("#bbbbbb"));
            }
            holder.username.setTextColor(Color.parseColor("#666666"));
            holder.comment.setTextColor(Color.parseColor("#222222"));
            holder.time.setTextColor(Color.parseColor("#999999"));
            holder.commentNumber.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Hot comments are added only when isFirst is set, ahead of the normal data rows from the same
     * page. For example, a first page with 3 hot and 10 normal rows yields 13 rows with the hot
     * ones first; a later page with isFirst false adds only its normal rows at the end. The ban
     * value and news item are replaced by each call.
     */
    public void appendReviews(ReviewInfo reviewInfo, boolean isFirst) {
        if (reviewInfo != null && comments != null) {
            ban = reviewInfo.getIsban();
            if (isFirst && reviewInfo.getHotsdata() != null) {
                comments.addAll(reviewInfo.getHotsdata());
            }
            if (reviewInfo.getData() != null) {
                comments.addAll(reviewInfo.getData());
            }
            topNewsInfo = reviewInfo.getTopNewsInfo();

            super.notifyDataSetChanged();
        }
    }

    /**
     * Only empties the list and does not notify, so the list keeps showing the old rows until a
     * later append or notify.
     */
    public void clear() {
        if (comments != null) {
            comments.clear();
        }
    }

    /**
     * 将新加的评论添加到，数据记录中
     */
    public void addNewComment(CommentInfo mCommentInfo, TopNewsInfo topNewsInfo) {
        if (mCommentInfo != null && comments != null) {
            // On an empty list the new comment becomes the only row, and flag 1 makes its header
            // show the latest-comments title.
            if (comments.size() == 0) {
                mCommentInfo.setCommentFlag(1);
                comments.add(0, mCommentInfo);
            } else {
                // The comment goes in front of the first flag-1 row, which places it at the top of
                // the latest section. If no row has flag 1, it is appended after the hot rows.
                boolean inserted = false;
                // For example, rows with flags [2, 2, 1, 1] put the new comment at index 2,
                // between the last other-flag row and the first flag-1 row. Whatever flag the
                // comment had before, it ends up with flag 1.
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getCommentFlag() == 1) {
                        mCommentInfo.setCommentFlag(1);
                        comments.add(i, mCommentInfo);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    mCommentInfo.setCommentFlag(1);
                    comments.add(mCommentInfo);
                }
            }
            // The passed news item replaces the stored one even when it is null.
            this.topNewsInfo = topNewsInfo;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Copies the like count from a comment with the same row key onto the first matching row only;
     * a comment with no row key is ignored. The list is refreshed even if no row matched.
     */
    public void updateDing(CommentInfo tempInfo) {
        if (comments != null && comments.size() != 0 && tempInfo != null && !TextUtils.isEmpty(tempInfo.getRowkey())) {
            for (CommentInfo info : comments) {
                if (tempInfo.getRowkey().equals(info.getRowkey())) {
                    info.setDing(tempInfo.getDing());
                    break;
                }
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * Appends a reply to the reply list of the first row whose row key matches, creating that list
     * when it is null, so the row's second view can show it on the next bind.
     */
    public void addReview(String rowkey, CommentInfo mCommentInfo) {
        if (comments != null && comments.size() != 0 && mCommentInfo != null && !TextUtils.isEmpty(rowkey)) {
            for (CommentInfo info : comments) {
                if (rowkey.equals(info.getRowkey())) {
                    List<CommentInfo> reviews = info.getReviews();
                    if (reviews == null) {
                        reviews = new ArrayList<>();
                        reviews.add(mCommentInfo);
                        info.setReviews(reviews);
                    } else {
                        reviews.add(mCommentInfo);
                    }

                    break;
                }
            }

            super.notifyDataSetChanged();
        }
    }

    /**
     * Updates the like icon and count of a row that is already on screen, without a full list
     * refresh; it always shows the count, even where a bind would have hidden a zero.
     */
    private void updateZanView(CommentInfo info, ImageView zanIcon, TextView zanTvView) {
        if (BaseApplication.isNightMode) {
            zanIcon.setImageResource(R.drawable.user_comment_has_zan_night);
            zanTvView.setText(info.getDing() + "");
            zanTvView.setTextColor(Color.parseColor("#55aaec"));
        } else {
            zanIcon.setImageResource(R.drawable.user_comment_has_zan_day);
            zanTvView.setText(info.getDing() + "");
            zanTvView.setTextColor(Color.parseColor("#F44B50"));
        }
    }

    /**
     * Opens the profile screen for a comment's author, packing the author's id, name and picture
     * into a LoginInfo passed as the serializable extra "loginInfo".
     */
    private void openPersonage(CommentInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, PersonageCentreActivity.class);
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccid(info.getUserid());
        loginInfo.setNickname(info.getUsername());
        loginInfo.setFigureurl(info.getUserpic());
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginInfo", loginInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Logs the click with the comment's row key, then opens the detail screen with the comment,
     * the current news item and the ban value; the news item may be null if nothing has been
     * appended yet.
     */
    private void openCommentDetail(CommentInfo commentInfo) {
        ClickLog.report("93", commentInfo.getRowkey());
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("comment_data_comment", commentInfo);
        intent.putExtra("comment_data_newsinfo", topNewsInfo);
        intent.putExtra("comment_review_ban", ban);
        context.startActivity(intent);
    }

    /**
     * Caches a comment row's child views in the row's tag, so getCommentView does not look them up
     * again when the view is reused.
     */
    static class ItemHolder {
        View line;
        RelativeLayout layoutBg;
        ImageView avatar;
        ImageView commentIcon;
        ImageView zanIcon;
        TextView username;
        TextView comment;
        TextView time;
        TextView commentNumber;
        TextView zanNumber;
        TextView addOne;
        CommentSecondView commentSecondView;
    }

    /**
     * Caches a section header's views in the same way for getTitleView.
     */
    static class HeaderHolder {
        View gapView;
        TextView titleView;
    }

    private class UserClickListener implements View.OnClickListener {
        private CommentInfo info;

        UserClickListener(CommentInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            openPersonage(info);
        }
    }

    /**
     * Handles a tap on the like icon of one bound row, updating only that row's views and its
     * CommentInfo.
     */
    private class ZanClickListener implements View.OnClickListener {
        private CommentInfo info;
        private ImageView zanIcon;
        private TextView zanCountView;

        ZanClickListener(CommentInfo info, ImageView zanIcon, TextView zanCountView, TextView addOneTv) {
            this.info = info;
            this.zanIcon = zanIcon;
            this.zanCountView = zanCountView;
        }

        @Override
        public void onClick(View v) {
            // A comment already marked as liked only shows a toast; nothing is counted and the
            // listener is not called.
            if (info.isToped()) {
                MToast.showToast(context, R.string.you_have_toped, Toast.LENGTH_SHORT);
            } else {
                // The count goes up by one locally before the listener runs, e.g. 4 becomes 5 and
                // shows at once; the row is not rebound, so only updateZanView changes what is
                // shown.
                info.setDing(info.getDing() + 1);
                info.setToped(true);
                updateZanView(info, zanIcon, zanCountView);
                if (commentListener != null) {
                    commentListener.onClick(v, info);
                }
            }
        }
    }

    private class DetailClickListener implements View.OnClickListener {
        private CommentInfo info;

        DetailClickListener(CommentInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            openCommentDetail(info);
        }
    }

    /**
     * Opens the profile for whichever comment CommentSecondView reports, which is why it keeps no
     * comment of its own.
     */
    private class NickNameClickListener implements CommentSecondView.NickNameClickListener {
        @Override
        public void onNickNameClick(CommentInfo info) {
            openPersonage(info);
        }
    }

    /**
     * Opens the detail screen for this row's comment, the same target as a tap on the row
     * background.
     */
    private class MoreClickListener implements CommentSecondView.MoreClickListener {
        private CommentInfo info;

        MoreClickListener(CommentInfo info) {
            this.info = info;
        }

        @Override
        public void onMoreClick() {
            openCommentDetail(info);
        }
    }
}
