/*
 * Feeds the list on a news detail screen with three kinds of rows, chosen by each
 * NewsDetailListInfo's type: 0 shows a ready-made View carried in the item, 1 shows a section
 * title string, and 2 shows a comment with avatar, name, text, time, like and reply counts, and
 * nested replies. Tapping a comment row opens the author's profile or the comment detail page. A
 * like tap updates the CommentInfo and its row at once, then reports to the listener set through
 * setActionListener. updateDing and addReview let the owner write results into the held
 * CommentInfo objects by row key and then redraw.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.review.CommentDingRequest;
import com.cyralin.eastfirst.business.commentary.view.activity.CommentDetailActivity;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsstream.data.model.NewsDetailListInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.PersonageCentreActivity;
import com.cyralin.eastfirst.common.view.comment.CommentSecondView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailAdapter extends BaseAdapter {

    /**
     * May stay null; like taps then only update the row locally.
     */
    private ItemClickListener actionListener;
    /**
     * Not used for display; it is passed unchanged to the comment detail page as
     * comment_review_ban and defaults to 0.
     */
    private int reviewBan = 0;
    private final Context context;
    private LayoutInflater inflater;
    private List<NewsDetailListInfo> items;

    /**
     * Used to build the like-request helper for each comment row and passed on to the comment
     * detail page.
     */
    private TopNewsInfo newsInfo;

    public NewsDetailAdapter(Context context, List<NewsDetailListInfo> items, TopNewsInfo newsInfo) {
        this.context = context;
        this.items = items;
        this.newsInfo = newsInfo;
        inflater = LayoutInflater.from(context);
    }

    public void setReviewBan(int reviewBan) {
        this.reviewBan = reviewBan;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
    public int getItemViewType(int position) {
        // The item type doubles as the view type, so every item's type must be 0, 1 or 2 to stay
        // below getViewTypeCount's 3. The list recycles a row only into an item of the same type.
        return items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of cases handled in getView.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsDetailListInfo info = items.get(position);
        switch (info.getType()) {
            case 0:
                // Type 0 ignores convertView and returns the item's own View.
                convertView = buildExtraView(info);
                break;
            case 1:
                convertView = bindTitleView(convertView, info, parent);
                break;

            case 2:
                convertView = bindCommentView(convertView, info, parent);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Returns the View stored in the item, so the same instance is handed back each time that item
     * is shown. An empty LinearLayout is the placeholder when the item is null or its extra object
     * is not a View.
     */
    private View buildExtraView(NewsDetailListInfo info) {
        View view = null;
        if (info != null) {
            Object obj = info.getExtraObj();

            if (obj instanceof View) {
                view = (View) obj;
            }

        }
        if (view == null) {
            view = new LinearLayout(context);
        }
        return view;
    }

    private View bindTitleView(View convertView, NewsDetailListInfo info, ViewGroup parent) {
        //1)inflate出来 显示哪一个条目
        //2)对控件设置数据[info]
        TitleViewHolder holder;
        if (convertView == null) {
            holder = new TitleViewHolder();
            convertView = inflater.inflate(R.layout.item_newsdetail_comment_title, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.gapView = convertView.findViewById(R.id.view_gap);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }
        // The gap bar and the title share one accent colour, which is set again on each bind for
        // recycled rows.
        if (BaseApplication.isNightMode) {
            //夜间
            holder.gapView.setBackgroundColor(AppUtils.getColor(R.color.blue_night));
            holder.titleView.setTextColor(AppUtils.getColor(R.color.blue_night));
        } else {
            holder.gapView.setBackgroundColor(AppUtils.getColor(R.color.main_red_day));
            holder.titleView.setTextColor(AppUtils.getColor(R.color.main_red_day));
        }

        Object obj = info.getExtraObj();
        // The title text is replaced only when the extra object is a String; otherwise the text
        // view is left as it was.
        if (obj instanceof String) {
            holder.titleView.setText((String) obj);
        }

        return convertView;
    }

    private View bindCommentView(View convertView, NewsDetailListInfo info, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = inflater.inflate(R.layout.item_newsdetail_comment, parent, false);
            holder.divider = convertView.findViewById(R.id.line);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.layout_bg);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
            holder.username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_number);
            holder.zanCount = (TextView) convertView.findViewById(R.id.tv_zan_number);
            holder.addOneView = (TextView) convertView.findViewById(R.id.tv_add_one);
            holder.replyView = (CommentSecondView) convertView.findViewById(R.id.commentSecondView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // All comment binding happens only when the extra object is a CommentInfo; any other extra
        // leaves the row as inflated or recycled.
        if (info != null) {
            Object obj = info.getExtraObj();
            if (obj instanceof CommentInfo) {
                final CommentInfo comment = (CommentInfo) obj;

                // Loads the avatar asynchronously, with image_usr_default as the fallback
                // drawable.
                ImageLoader.loadThumbnailAsync(context, holder.avatar, comment.getUserpic(), R.drawable.image_usr_default);
                holder.username.setText(comment.getUsername());
                holder.contentView.setText(comment.getContent());
                holder.timeView.setText(TimeUtils.formatTime(comment.getCts()));//时间格式化

                // A like count of zero shows as blank rather than "0": for example, 0 gives "" and
                // 12 gives "12". The reply count is always shown, including 0.
                holder.zanCount.setText(comment.getDing() == 0 ? "" : "" + comment.getDing());
                holder.commentCount.setText("" + comment.getRev());
                holder.replyView.setComment(comment);

                // The request helper is built only to check this comment. When isExpired returns
                // true, toped is set to false; when it returns false, the comment is marked toped.
                // The flag is recomputed on every bind, and it drives the like icon in
                // applyCommentTheme and the guard in DingClickListener.
                CommentDingRequest commentDingRequest = new CommentDingRequest(context, newsInfo, "0", null, null);
                boolean canDing = commentDingRequest.isExpired(comment);
                comment.setToped(!canDing);

                //用户头像点击事件
                holder.avatar.setOnClickListener(new OpenProfileListener(comment));

                //用户名字点击事件
                holder.username.setOnClickListener(new OpenProfileListener(comment));

                //赞的点击事件
                holder.zanIcon.setOnClickListener(new DingClickListener(comment, holder.zanIcon, holder.zanCount, holder.addOneView));

                // 条目点击事件
                holder.container.setOnClickListener(new OpenDetailListener(comment));

                //回复
                holder.replyView.setOnClickListener(new OpenDetailListener(comment));

                //回复的条目中，用户名的点击事件
                holder.replyView.setNickNameClickListener(new ReplyNickNameClickListener());

                //更多按钮的点击事件
                holder.replyView.setMoreClickListener(new ReplyClickListener(comment));

                // The nested reply view applies its own theme before the row colours below.
                holder.replyView.updateTheme();

                // Must run after toped is set above, because the like icon and count colour depend
                // on it.
                applyCommentTheme(comment, holder);
            }
        }


        return convertView;
    }

    /**
     * Chooses fixed colours for each mode and picks the like icon and count colour from the toped
     * flag. At night the avatar is dimmed to alpha 0.7 through nineoldandroids' ViewHelper; by day
     * alpha is set back to 1.0, because recycled rows keep their old alpha.
     */
    private void applyCommentTheme(CommentInfo comment, CommentViewHolder holder) {
        if (BaseApplication.isNightMode) {
            holder.divider.setBackgroundColor(Color.parseColor("#292929"));
            holder.container.setBackgroundResource(R.drawable.night_newsdetail_listview_item_backgroud);
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.avatar, 0.7f);
            holder.commentIcon.setImageResource(R.drawable.user_comment_write_night);
            if (comment.isToped()) {
                holder.zanIcon.setImageResource(R.drawable.user_comment_has_zan_night);
                holder.zanCount.setTextColor(Color.parseColor("#55aaec"));
            } else {
                holder.zanIcon.setImageResource(R.drawable.user_comment_zan_night);
                holder.zanCount.setTextColor(Color.parseColor("#6a6a6a"));
            }
            holder.username.setTextColor(Color.parseColor("#6a6a6a"));
            holder.contentView.setTextColor(Color.parseColor("#6a6a6a"));
            holder.timeView.setTextColor(Color.parseColor("#555555"));
            holder.commentCount.setTextColor(Color.parseColor("#6a6a6a"));
        } else {
            holder.divider.setBackgroundColor(Color.parseColor("#e3e3e3"));
            holder.container.setBackgroundResource(R.drawable.listview_item_backgroud);
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.avatar, 1.0f);
            holder.commentIcon.setImageResource(R.drawable.user_comment_write_day);
            if (comment.isToped()) {
                holder.zanIcon.setImageResource(R.drawable.user_comment_has_zan_day);
                holder.zanCount.setTextColor(Color.parseColor("#F44B50"));
            } else {
                holder.zanIcon.setImageResource(R.drawable.user_comment_zan_day);
                holder.zanCount.setTextColor(Color.parseColor("#bbbbbb"));
            }
            holder.username.setTextColor(Color.parseColor("#666666"));
            holder.contentView.setTextColor(Color.parseColor("#222222"));
            holder.timeView.setTextColor(Color.parseColor("#999999"));
            holder.commentCount.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Always writes the count, unlike the bind in bindCommentView, which blanks zero. It runs
     * right after the count is raised, so the new number shows at once in the liked colour.
     */
    private void updateDingView(CommentInfo comment, ImageView zanIcon, TextView zanCount) {
        if (BaseApplication.isNightMode) {
            zanIcon.setImageResource(R.drawable.user_comment_has_zan_night);
            zanCount.setText("" + comment.getDing());
            zanCount.setTextColor(Color.parseColor("#55aaec"));
        } else {
            zanIcon.setImageResource(R.drawable.user_comment_has_zan_day);
            zanCount.setText("" + comment.getDing());
            zanCount.setTextColor(Color.parseColor("#F44B50"));
        }
    }

    public void updateDing(CommentInfo data) {
        // Nothing happens for an empty list, null data or an empty row key, and no redraw is
        // triggered in that case.
        if (items == null || items.size() == 0 || data == null || TextUtils.isEmpty(data.getRowkey())) {
            return;
        }
        for (NewsDetailListInfo item : items) {
            if (item == null) {
                continue;
            }
            Object obj = item.getExtraObj();
            if (obj instanceof CommentInfo) {
                CommentInfo comment = (CommentInfo) obj;
                // Only the first comment whose row key matches takes the like count from data; the
                // loop stops there.
                if (data.getRowkey().equals(comment.getRowkey())) {
                    comment.setDing(data.getDing());
                    break;
                }
            }
        }
        // The redraw runs whether or not a match was found.
        super.notifyDataSetChanged();
    }

    /**
     * root is the row key of the parent comment. data is appended to the end of that comment's
     * reply list, and the list is created when the comment has none yet.
     */
    public void addReview(String root, CommentInfo data) {
        if (items == null || items.size() == 0 || data == null || TextUtils.isEmpty(root)) {
            return;
        }
        for (NewsDetailListInfo item : items) {
            if (item == null) {
                continue;
            }
            Object obj = item.getExtraObj();
            if (obj instanceof CommentInfo) {
                CommentInfo comment = (CommentInfo) obj;
                if (root.equals(comment.getRowkey())) {
                    List<CommentInfo> reviews = comment.getReviews();
                    if (reviews == null) {
                        reviews = new ArrayList<CommentInfo>();
                        reviews.add(data);
                        comment.setReviews(reviews);
                    } else {
                        reviews.add(data);
                    }
                    break;
                }
            }
        }
        super.notifyDataSetChanged();
    }

    //将itemClickListener传进来,在下面控件监听器方法里面去执行传进来的onClick
    public void setActionListener(ItemClickListener itemClickListener) {
        // Stored for like taps; it is called only after the local count and icon have been
        // updated.
        this.actionListener = itemClickListener;
    }


    /**
     * 设置头像和名字的点击事件[监听类]
     */
    private class OpenProfileListener implements View.OnClickListener {
        /**
         * Holds the comment of the row it was created for; a new instance is made on every bind.
         */
        private CommentInfo comment;

        OpenProfileListener(CommentInfo comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            openProfile(comment);
        }
    }

    /**
     * 打开个人中心页面
     *
     * @param comment comment
     */
    private void openProfile(CommentInfo comment) {
        // Reports click code 139, then builds a LoginInfo from the comment author's id, nickname
        // and picture. That LoginInfo is passed to PersonageCentreActivity as the serializable
        // extra "loginInfo".
        ClickLog.report("139", null);
        Intent intent = new Intent();
        intent.setClass(context, PersonageCentreActivity.class);
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccid(comment.getUserid());
        loginInfo.setNickname(comment.getUsername());
        loginInfo.setFigureurl(comment.getUserpic());

        Bundle bandle = new Bundle();
        bandle.putSerializable("loginInfo", loginInfo);
        intent.putExtras(bandle);
        context.startActivity(intent);
    }

    /**
     * 点赞点击事件的监听类
     */
    private class DingClickListener implements View.OnClickListener {
        /**
         * Refer to the row views that were current when this listener was bound, so the update
         * lands on the row being tapped.
         */
        private CommentInfo comment;
        private ImageView zanIcon;
        private TextView zanCount;

        DingClickListener(CommentInfo comment, ImageView zanIcon, TextView zanCount, TextView addOneView) {
            this.comment = comment;
            this.zanIcon = zanIcon;
            this.zanCount = zanCount;
        }

        @Override
        public void onClick(View v) {
            // A comment already marked toped only shows the you_have_toped toast. Otherwise the
            // count goes up by one (for example 4 becomes 5), toped is set, and the row is
            // redrawn, so a second tap takes the first branch.
            if (comment.isToped()) {
                MToast.showToast(context, R.string.you_have_toped, Toast.LENGTH_SHORT);
            } else {
                comment.setDing(comment.getDing() + 1);
                comment.setToped(true);
                updateDingView(comment, zanIcon, zanCount);
                // Receives the tapped view and the already updated comment; nothing here undoes
                // the local change.
                if (actionListener != null) {
                    //将itemClickListener传进来,在下面控件监听器方法里面去执行传进来的onClick
                    actionListener.onClick(v, comment);
                }
            }
        }
    }

    /**
     * 条目中点击事件的监听类
     */
    private class OpenDetailListener implements View.OnClickListener {

        private CommentInfo comment;

        OpenDetailListener(CommentInfo comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            openDetail(comment);
        }
    }

    /**
     * 打开 评论详情页面
     *
     * @param comment comment
     */
    private void openDetail(CommentInfo comment) {
        // Reports click code 93 with the row key. It then starts CommentDetailActivity with the
        // comment, the news info and reviewBan under three extra keys, so CommentInfo and
        // TopNewsInfo must be Serializable or Parcelable for putExtra to accept them.
        ClickLog.report("93", comment.getRowkey());
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("comment_data_comment", comment);
        intent.putExtra("comment_data_newsinfo", newsInfo);
        intent.putExtra("comment_review_ban", reviewBan);
        context.startActivity(intent);
    }

    /**
     * 评论区域中回复区域中，昵称的点击事件[监听类]
     */
    private class ReplyNickNameClickListener implements CommentSecondView.NickNameClickListener {
        @Override
        public void onNickNameClick(CommentInfo comment) {
            openProfile(comment);
        }
    }

    /**
     * 评论区域中回复区域中，点击回复的，更多按钮的点击事件
     */
    private class ReplyClickListener implements CommentSecondView.MoreClickListener {
        /**
         * Holds the parent comment, so the more button in the reply area opens the same detail
         * page as tapping the row.
         */
        private CommentInfo comment;

        ReplyClickListener(CommentInfo comment) {
            this.comment = comment;
        }

        @Override
        public void onMoreClick() {
            openDetail(comment);
        }
    }

    /**
     * Cached views of a title row, kept as that row's tag.
     */
    static class TitleViewHolder {
        TextView titleView;
        View gapView;
    }

    /**
     * Cached views of a comment row, kept as that row's tag and reused across comments.
     */
    static class CommentViewHolder {
        View divider;
        RelativeLayout container;
        ImageView avatar;
        ImageView commentIcon;
        ImageView zanIcon;
        TextView username;
        TextView contentView;
        TextView timeView;
        TextView commentCount;
        TextView zanCount;
        TextView addOneView;
        CommentSecondView replyView;
    }

}
