/*
 * Feeds a ranked hot news list to an Android list view and appends one footer row after the last
 * item. getCount reports the list size plus one. getItemViewType sends the last position to footer
 * type 0 and every other row to type 1, 2 or 3, based on how many thumbnails getMiniimg returns
 * and on the imageMode flag. getView inflates or reuses a holder for that type, styles it for day
 * or night from BaseApplication.isNightMode, binds text, thumbnails and the rank badge through
 * adjustPadding and bindRankView, and attaches a RankClickListener. imageMode is recomputed only
 * in the constructor and in notifyDataSetChanged, so preference or network changes show only after
 * one of those calls.
 */
package com.cyralin.eastfirst.business.hotnews.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * Keeps the caller's list reference rather than a copy, so edits to that list appear once
 * notifyDataSetChanged runs. Every visual choice in getView is made again on each bind.
 */
public class HotNewsAdapter extends BaseAdapter {
    /**
     * When true, getItemViewType returns 3 for every non-footer row, so rows that have thumbnails
     * are also drawn with the text-only layout.
     */
    private boolean imageMode = false;

    Context context;
    /**
     * Used only to build the "rank_" + channel tag that RankClickListener passes to NewsJumpUtils.
     */
    String channel;
    /**
     * May be null, in which case getCount returns 0 and no row is requested.
     */
    List<TopNewsInfo> newsList;

    public HotNewsAdapter(Context context, List<TopNewsInfo> dataList, String channel) {
        this.context = context;
        this.channel = channel;
        newsList = dataList;
        // Computed here so the first getView already sees the flag, before any
        // notifyDataSetChanged call.
        updateImageMode();
    }

    private void updateImageMode() {
        // imageMode is on only when the "image_mode" preference is set and NetworkUtils reports
        // type 2 or 0. The value is read here, not on each getView call.
        imageMode = PreferenceUtils.getBoolean(context, "image_mode", false) &&
                (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE || NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_NONE);
    }

    @Override
    public void notifyDataSetChanged() {
        // Must run before super, because the list rebinds after the notification and asks
        // getItemViewType again, which reads imageMode.
        updateImageMode();
        super.notifyDataSetChanged();
    }

    /**
     * The result must stay in 0..3 because getViewTypeCount returns 4. Example with ten items:
     * getCount is 11, so position 10 gives 0. A null or empty thumbnail list gives 3, one or two
     * thumbnails give 1, and three or more give 2. With imageMode on, those last two cases both
     * become 3.
     */
    @Override
    public int getItemViewType(int position) {
        // A local copy of the flag, so the branches below all read one value.
        boolean noImage = imageMode;
        if (getCount() - 1 == position) {
            return 0;
        } else {
            List<Image> listImage = newsList.get(position).getMiniimg();
            if (listImage == null || listImage.size() == 0) {
                return 3;
            } else if (listImage.size() < 3) {
                return noImage ? 3 : 1;
            } else {
                return noImage ? 3 : 2;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0 to 3. Recycling hands back a convertView of the same type only when every
        // returned type is below this count.
        return 4;
    }

    @Override
    public int getCount() {
        // The extra one is the footer row at position newsList.size().
        return newsList == null ? 0 : newsList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the footer position and for anything out of range, so the footer branch
        // of getView never touches an item.
        if (position >= 0 && position < newsList.size()) {
            return newsList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Null for the footer row; only the non-footer branches read it.
        TopNewsInfo topNewsInfo = (TopNewsInfo) getItem(position);
        int viewType = getItemViewType(position);
        // Footer row: the loading layout is always hidden and the fixed "no more" message is
        // always shown.
        if (viewType == 0) {
            if (convertView == null) {
                // The holder is created only on inflation. Because the view type matches, a
                // recycled convertView here already carries a LoadMoreHolder tag.
                convertView = AppUtils.inflateLayout(R.layout.load_more);
                LoadMoreHolder loadMoreHolder = new LoadMoreHolder();
                loadMoreHolder.loadMoreLayout = convertView.findViewById(R.id.ll_load_more);
                loadMoreHolder.errorText = (TextView) convertView.findViewById(R.id.load_more_error_tv);
                convertView.setTag(loadMoreHolder);
            }
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) convertView.getTag();
            loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
            loadMoreHolder.errorText.setVisibility(View.VISIBLE);
            loadMoreHolder.errorText.setText("没有更多热门了哦");
            if (BaseApplication.isNightMode) {
                // BaseApplication.isNightMode selects the night resources throughout this
                // adapter; the else branch uses the day ones.
                convertView.setBackgroundResource(R.color.bg_news_night);
                // Text color is set again on every bind, so a recycled footer follows a day or
                // night switch.
                loadMoreHolder.errorText.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
            } else {
                convertView.setBackgroundResource(R.color.bg_news_day);
                loadMoreHolder.errorText.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
            }
            // Not clickable and disabled, so tapping the footer neither highlights it nor fires
            // any item action.
            convertView.setClickable(false);
            convertView.setEnabled(false);
        } else if (viewType == 3) {
            NoImageHolder noImageHolder;
            if (convertView == null) {
                // Inflated against the parent with attachToRoot false, so the parent's layout
                // params apply while the list itself adds the view.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_hotnews_item_noimg,
                        viewGroup, false);
                noImageHolder = new NoImageHolder();
                noImageHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item1);
                noImageHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
                noImageHolder.topicText = (TextView) convertView.findViewById(R.id.tv_topic);
                noImageHolder.sourceText = (TextView) convertView.findViewById(R.id.tv_source);
                noImageHolder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
                noImageHolder.readText = (TextView) convertView.findViewById(R.id.tv_read);
                noImageHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                noImageHolder.line = convertView.findViewById(R.id.line);
                noImageHolder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
                noImageHolder.galleryText = (TextView) convertView.findViewById(R.id.tv_istuji);
                convertView.setTag(noImageHolder);
            } else {
                noImageHolder = (NoImageHolder) convertView.getTag();
            }
            if (BaseApplication.isNightMode) {
                noImageHolder.itemLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                noImageHolder.sourceText.setTextColor(context.getResources().getColor(R.color.night_source));
                noImageHolder.timeText.setTextColor(context.getResources().getColor(R.color.night_source));
                noImageHolder.line.setBackgroundResource(R.drawable.night_line_backgroud);
            } else {
                noImageHolder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                noImageHolder.sourceText.setTextColor(context.getResources().getColor(R.color.day_source));
                noImageHolder.timeText.setTextColor(context.getResources().getColor(R.color.day_source));
                noImageHolder.line.setBackgroundResource(R.drawable.line_backgroud);
            }

            // Read from preferences on every bind, so a changed "text_size" appears the next time
            // a row is rebound. DensityUtils turns it into pixels, which is why the unit is
            // COMPLEX_UNIT_PX.
            int fontSIze = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);
            noImageHolder.topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toTextSizePx(context, fontSIze));
            noImageHolder.topicText.setText(topNewsInfo.getTopic());
            noImageHolder.sourceText.setText(topNewsInfo.getSource());

            // A getIstuji value of 1 marks a gallery item. The label then shows the picture count,
            // e.g. picnums 5 gives "5图".
            if (1 == (topNewsInfo.getIstuji())) {
                noImageHolder.galleryText.setVisibility(View.VISIBLE);
                noImageHolder.galleryText.setText(topNewsInfo.getPicnums() + "图");

            } else {
                noImageHolder.galleryText.setVisibility(View.GONE);
            }

            // Ranks are one-based, so position 0 shows "1". The text has to be set before
            // adjustPadding, which measures its length.
            noImageHolder.indexText.setText("" + (position + 1));
            adjustPadding(noImageHolder.indexText);
            bindRankView(position, noImageHolder.indexText);

            /**
             * 没有图的网络新闻添加点击事件
             */
            convertView.setVisibility(View.VISIBLE);
            // A new listener is created on each bind with the current position, so a recycled view
            // never keeps the position of the row it showed before.
            convertView.setOnClickListener(new RankClickListener(position));
        } else if (viewType == 1) {
            SuperscriptHolder holder;
            if (convertView == null) {
                // 如果没有缓存的View，则从布局文件中获得要显示的View
                convertView = AppUtils.inflateLayout(R.layout.layout_topnews_item_superscript);
                holder = new SuperscriptHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item1);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
                holder.wideTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time1);
                holder.topLayout = (LinearLayout) convertView.findViewById(R.id.ll_top);
                holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
                holder.topicText = (TextView) convertView.findViewById(R.id.tv_topic);
                holder.sourceText = (TextView) convertView.findViewById(R.id.tv_source);
                holder.wideSourceText = (TextView) convertView.findViewById(R.id.tv_source1);// 宽布局来源
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.wideTimeText = (TextView) convertView.findViewById(R.id.tv_time1);
                holder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.wideCommentText = (TextView) convertView.findViewById(R.id.tv_comment1);
                holder.readText = (TextView) convertView.findViewById(R.id.tv_read);
                holder.wideReadText = (TextView) convertView.findViewById(R.id.tv_read1);// 宽布局阅读
                holder.image = (ImageView) convertView.findViewById(R.id.iv);
                holder.line = convertView.findViewById(R.id.line);
                holder.rankText = (TextView) convertView.findViewById(R.id.superscript);
                holder.imageCountText = (TextView) convertView.findViewById(R.id.tv_image_number);
                convertView.setTag(holder);// 绑定ViewHolder对象
            } else {
                // 取出holder
                holder = (SuperscriptHolder) convertView.getTag();
            }

            // Both the thumbnail size and the title measurement below use the screen width minus
            // 41 dp, split 57 to 110 out of 167.
            float density = context.getResources().getDisplayMetrics().density;
            int dmWidth = ScreenUtils.getScreenWidth(context);
            // 缩略图大小
            ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
            // Example: a 1080 px screen at density 3 gives 1080 - 123 = 957, then 957 * 57 / 167 =
            // 326 in integer math. The height is 326 * 5 / 7 = 232.
            lp.width = (dmWidth - (int) (density * 41)) * 57 / 167;
            // Keeps every thumbnail at a 7:5 width to height ratio.
            lp.height = lp.width * 5 / 7;
            holder.image.setLayoutParams(lp);

            holder.topicText.setText(topNewsInfo.getTopic());
            int fontSIze = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);
            holder.topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DensityUtils.toTextSizePx(AppUtils.getContext(), fontSIze));

            // The title column gets the other 110 parts: 957 * 110 / 167 = 630 px in the example.
            // AT_MOST caps the width at that value.
            int listWidthSpec = MeasureSpec
                    .makeMeasureSpec((dmWidth - (int) (density * 41)) * 110
                            / 167,
                            MeasureSpec.AT_MOST);
            // With the height unspecified, the measure pass reports the line count for the capped
            // width, and the layout choice below depends on that count.
            int listHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            // 重新计算当前控件的宽高
            holder.topicText.measure(listWidthSpec, listHeightSpec);

            // 获取控件的行数，少于三行时展示宽布局，否则展示窄布局
            if (holder.topicText.getLineCount() < 3) {
                // 展示宽布局
                RelativeLayout.LayoutParams topLayoutParam = (RelativeLayout.LayoutParams) holder.topLayout
                        .getLayoutParams();
                // Margins passed to setMargins are raw pixels, not dp.
                topLayoutParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                topLayoutParam.setMargins(0, 40, 0, 0);
                holder.topLayout.setLayoutParams(topLayoutParam);
                holder.topLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams bottomLayoutParam = (RelativeLayout.LayoutParams) holder.bottomLayout
                        .getLayoutParams();
                // A zero height with INVISIBLE collapses the bottom block while keeping it in the
                // hierarchy for the other branch to restore.
                bottomLayoutParam.height = 0;
                bottomLayoutParam.setMargins(0, 0, 0, 0);
                holder.bottomLayout.setLayoutParams(bottomLayoutParam);
                holder.bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                RelativeLayout.LayoutParams topLayoutParam = (RelativeLayout.LayoutParams) holder.topLayout
                        .getLayoutParams();
                // The mirror case: the top block collapses and the bottom block takes over when
                // the title needs three or more lines.
                topLayoutParam.height = 0;
                topLayoutParam.setMargins(0, 0, 0, 0);
                holder.topLayout.setLayoutParams(topLayoutParam);
                holder.topLayout.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams bottomLayoutParam = (RelativeLayout.LayoutParams) holder.bottomLayout
                        .getLayoutParams();
                bottomLayoutParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                bottomLayoutParam.setMargins(0, 10, 0, 0);
                holder.bottomLayout.setLayoutParams(bottomLayoutParam);
                holder.bottomLayout.setVisibility(View.VISIBLE);

                // 设置行数限制，最多只展示三行
                holder.topicText.setMaxLines(3);
            }

            // 根据模式设置样式
            if (BaseApplication.isNightMode) {
                holder.itemLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                holder.sourceText.setTextColor(context.getResources().getColor(R.color.night_source));
                // Source and time get the same color in both the plain and the wide copies, since
                // either block may be the one showing.
                holder.wideSourceText.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.wideTimeText.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
                holder.topicText.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                holder.sourceText.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.wideSourceText.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.wideTimeText.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.line.setBackgroundResource(R.drawable.line_backgroud);
                holder.topicText.setTextColor(Color.BLACK);
            }

            holder.sourceText.setText(topNewsInfo.getSource());
            // Both copies get the source text, so the row is correct whichever block the line
            // count selected.
            holder.wideSourceText.setText(topNewsInfo.getSource());

            // The time TextView is created once and found again as child 0 on later binds, so
            // rebinding never adds a second one.
            TextView tv_time;
            if (holder.timeLayout.getChildCount() > 0) {
                tv_time = (TextView) holder.timeLayout.getChildAt(0);
            } else {
                tv_time = new TextView(AppUtils.getContext());
                holder.timeLayout.addView(tv_time);
            }

            // The single-argument setTextSize takes scaled pixels, unlike the pixel size used for
            // the title.
            tv_time.setTextSize(10);
            // 显示时间
            tv_time.setText(AppUtils.getRelativeTime(topNewsInfo.getDate()));
            // A transparent background lets the row background show through the time text.
            tv_time.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.transparent));
            if (BaseApplication.isNightMode) {
                tv_time.setTextColor(context.getResources().getColor(R.color.night_source));
            } else {
                tv_time.setTextColor(context.getResources().getColor(R.color.day_source));
            }

            // 宽布局展示时间
            TextView wivder_tv_time;
            // Same reuse scheme as above, for the time shown in the wide block.
            if (holder.wideTimeLayout.getChildCount() > 0) {
                wivder_tv_time = (TextView) holder.wideTimeLayout.getChildAt(0);
            } else {
                wivder_tv_time = new TextView(AppUtils.getContext());
                holder.wideTimeLayout.addView(wivder_tv_time);
            }

            wivder_tv_time.setTextSize(10);
            // 显示时间
            wivder_tv_time.setText(AppUtils.getRelativeTime(topNewsInfo.getDate()));
            wivder_tv_time.setBackgroundColor(context.getResources().getColor(
                    android.R.color.transparent));
            if (BaseApplication.isNightMode) {
                wivder_tv_time.setTextColor(context.getResources().getColor(R.color.night_source));
            } else {
                wivder_tv_time.setTextColor(context.getResources().getColor(R.color.day_source));
            }

            // bindRankView then sets the same text again, chooses the badge background, and may
            // hide the badge.
            holder.rankText.setText("" + (position + 1));
            adjustPadding(holder.rankText);
            bindRankView(position, holder.rankText);

            // Type 1 is returned only when there are one or two thumbnails, so index 0 always
            // exists here.
            String strUrl = topNewsInfo.getMiniimg().get(0).getSrc();
            // The last requested URL is stored under the R.id.iv tag key. The load, the alpha and
            // the placeholder are applied only when the URL differs, which avoids restarting the
            // same load on every rebind.
            if (!strUrl.equals(holder.image.getTag(R.id.iv))) {
                holder.image.setTag(R.id.iv, strUrl);

                if (BaseApplication.isNightMode) {
                    // Thumbnails are drawn at 70 percent opacity in night mode and fully opaque by
                    // day.
                    ViewHelper.setAlpha(holder.image, 0.7f);
                    ImageLoader.loadThumbnailWithPlaceholder(context, holder.image, strUrl, R.drawable.detail_backgroud_night);
                } else {
                    ViewHelper.setAlpha(holder.image, 1.0f);
                    ImageLoader.loadThumbnailWithPlaceholder(context, holder.image, strUrl, R.drawable.detail_backgroud);
                }
            }
            // 设置图集背景

            // 背景颜色
            int bgcolor = context.getResources().getColor(R.color.black);
            // 边角半径
            int radius = 10;
            // 背景透明度
            int alpha = 153;
            // The alpha of 153 out of 255 makes the black badge background 60 percent opaque
            // behind the picture count. It is rebuilt on every bind.
            GradientDrawable gradientDrawable = ShapeUtils.createRoundedAlphaDrawable(bgcolor, radius, alpha);
            ShapeUtils.setBackground(holder.imageCountText, gradientDrawable);
            if (1 == (topNewsInfo.getIstuji())) {
                holder.imageCountText.setVisibility(View.VISIBLE);
                holder.imageCountText.setText(topNewsInfo.getPicnums() + "图");

            } else {
                holder.imageCountText.setVisibility(View.GONE);
            }


            /**
             * 右边大图网络新闻添加点击事件
             */
            convertView.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new RankClickListener(position));
        } else if (viewType == 2) {
            Top3Holder top3Holder;
            if (convertView == null) {
                convertView = AppUtils.inflateLayout(R.layout.layout_topnews3_item_superscript);

                top3Holder = new Top3Holder();
                top3Holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item);
                top3Holder.topicText = (TextView) convertView.findViewById(R.id.tv_topic);
                top3Holder.sourceText = (TextView) convertView.findViewById(R.id.tv_source);
                top3Holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                top3Holder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
                top3Holder.readText = (TextView) convertView.findViewById(R.id.tv_read);
                top3Holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
                top3Holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.ll_iv);
                top3Holder.image1 = (ImageView) convertView.findViewById(R.id.iv1);
                top3Holder.image2 = (ImageView) convertView.findViewById(R.id.iv2);
                top3Holder.image3 = (ImageView) convertView.findViewById(R.id.iv3);
                top3Holder.thirdImageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_iv_three);
                top3Holder.contentImageLayout = (RelativeLayout) convertView.findViewById(R.id.content_img);
                top3Holder.imageCountText = (TextView) convertView.findViewById(R.id.tv_image_news_number);
                // Sizing runs only on inflation, since a recycled view keeps its layout params.
                // The cast means the context must be an Activity for this branch.
                float density = context.getResources().getDisplayMetrics().density;
                int pxWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                int pxHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

                ViewGroup.LayoutParams lp3 = top3Holder.contentImageLayout.getLayoutParams();
                // Three slots share the width minus 33 dp. Example: a 1080 px screen at density 3
                // gives (1080 - 99) / 3 = 327 px wide and 327 * 5 / 7 = 233 px high.
                lp3.width = (pxWidth - (int) (density * 33.0)) / 3;
                lp3.height = lp3.width * 5 / 7;
                top3Holder.contentImageLayout.setLayoutParams(lp3);

                // The middle image is sized directly, while the first and third slots are sized
                // through their enclosing RelativeLayouts.
                ViewGroup.LayoutParams lp2 = top3Holder.image2.getLayoutParams();
                lp2.width = (pxWidth - (int) (density * 33.0)) / 3;
                lp2.height = lp2.width * 5 / 7;
                top3Holder.image2.setLayoutParams(lp2);

                ViewGroup.LayoutParams lp1 = top3Holder.thirdImageLayout.getLayoutParams();
                lp1.width = (pxWidth - (int) (density * 33.0)) / 3;
                lp1.height = lp1.width * 5 / 7;
                top3Holder.thirdImageLayout.setLayoutParams(lp1);

                top3Holder.line = convertView.findViewById(R.id.line);
                top3Holder.rankText = (TextView) convertView.findViewById(R.id.superscript);
                convertView.setTag(top3Holder);
            } else {
                // 取出holder
                top3Holder = (Top3Holder) convertView.getTag();
            }

            // 根据模式设置样式
            if (BaseApplication.isNightMode) {
                top3Holder.itemLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                top3Holder.sourceText.setTextColor(context.getResources()
                        .getColor(R.color.night_source));
                top3Holder.timeText.setTextColor(context.getResources()
                        .getColor(R.color.night_source));
                top3Holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
            } else {
                top3Holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                top3Holder.sourceText.setTextColor(context.getResources().getColor(R.color.day_source));
                top3Holder.timeText.setTextColor(context.getResources().getColor(R.color.day_source));
                top3Holder.line.setBackgroundResource(R.drawable.line_backgroud);
            }

            // 根据模式设置样式
            if (BaseApplication.isNightMode) {
                top3Holder.topicText
                        .setTextColor(context.getResources().getColor(R.color.night_tv_topic));
            } else {
                top3Holder.topicText.setTextColor(Color.BLACK);
            }

            // All three images are made visible again on each bind, whatever state the recycled
            // view was in.
            top3Holder.image1.setVisibility(View.VISIBLE);
            top3Holder.image2.setVisibility(View.VISIBLE);
            top3Holder.image3.setVisibility(View.VISIBLE);
            if (topNewsInfo != null) {
                int fontSize = PreferenceUtils.getInt(AppUtils.getContext(),
                        "text_size", AppUtils.TEXT_SIZE_MIDDLE);
                top3Holder.topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DensityUtils.toTextSizePx(AppUtils.getContext(), fontSize));
                top3Holder.topicText.setText(topNewsInfo.getTopic());
                top3Holder.sourceText.setText(topNewsInfo.getSource());

                TextView tv_time;
                if (top3Holder.timeLayout.getChildCount() > 0) {
                    tv_time = (TextView) top3Holder.timeLayout.getChildAt(0);
                } else {
                    tv_time = new TextView(AppUtils.getContext());
                    top3Holder.timeLayout.addView(tv_time);
                }

                tv_time.setTextSize(10);
                // 显示时间
                tv_time.setText(AppUtils.getRelativeTime(topNewsInfo.getDate()));
                tv_time.setBackgroundColor(context.getResources().getColor(
                        android.R.color.transparent));
                if (BaseApplication.isNightMode) {
                    tv_time.setTextColor(context.getResources()
                            .getColor(R.color.night_source));
                } else {
                    tv_time.setTextColor(context.getResources()
                            .getColor(R.color.day_source));
                }

                // getItemViewType returns 2 only for three or more thumbnails, so this holds for
                // every row that reaches this point.
                if (topNewsInfo.getMiniimg().size() >= 3) {
                    String strUrl1 = topNewsInfo.getMiniimg().get(0).getSrc();
                    // Each image keeps its own last URL under its own id key, so the three slots
                    // are compared and reloaded independently.
                    if (!strUrl1.equals(top3Holder.image1.getTag(R.id.iv1))) {
                        top3Holder.image1.setTag(R.id.iv1, strUrl1);
                        if (!BaseApplication.isNightMode) {
                            ViewHelper.setAlpha(top3Holder.image1, 1.0f);
                            ImageLoader.loadThumbnailWithPlaceholder(context, top3Holder.image1, strUrl1, R.drawable.detail_backgroud);
                        } else {
                            ViewHelper.setAlpha(top3Holder.image1, 0.7f);
                            ImageLoader.loadThumbnailWithPlaceholder(context, top3Holder.image1, strUrl1, R.drawable.detail_backgroud_night);
                        }

                    }

                    // Same skip-if-unchanged check for the second slot, using the entry at index
                    // 1.
                    String strUrl2 = topNewsInfo.getMiniimg().get(1).getSrc();
                    if (!strUrl2.equals(top3Holder.image2.getTag(R.id.iv2))) {
                        top3Holder.image2.setTag(R.id.iv2, strUrl2);
                        if (!BaseApplication.isNightMode) {
                            ViewHelper.setAlpha(top3Holder.image2, 1.0f);
                            ImageLoader.loadThumbnailWithPlaceholder(context, top3Holder.image2, strUrl2, R.drawable.detail_backgroud);
                        } else {
                            ViewHelper.setAlpha(top3Holder.image2, 0.7f);
                            ImageLoader.loadThumbnailWithPlaceholder(context, top3Holder.image2, strUrl2, R.drawable.detail_backgroud_night);
                        }

                    }

                    // Same check for the third slot, using the entry at index 2.
                    String strUrl3 = topNewsInfo.getMiniimg().get(2).getSrc();
                    if (!strUrl3.equals(top3Holder.image3.getTag(R.id.iv3))) {
                        top3Holder.image3.setTag(R.id.iv3, strUrl3);
                        if (!BaseApplication.isNightMode) {
                            ViewHelper.setAlpha(top3Holder.image3, 1.0f);
                            ImageLoader.loadThumbnailWithPlaceholder(context, top3Holder.image3, strUrl3, R.drawable.detail_backgroud);
                        } else {
                            ViewHelper.setAlpha(top3Holder.image3, 0.7f);
                            ImageLoader.loadThumbnailWithPlaceholder(context, top3Holder.image3, strUrl3, R.drawable.detail_backgroud_night);
                        }


                    }
                }

                top3Holder.rankText.setVisibility(View.VISIBLE);
                if (position < 3) {
                    top3Holder.rankText.setBackgroundResource(R.drawable.secret_selected);
                } else {
                    top3Holder.rankText.setBackgroundResource(R.drawable.search_press);
                }
                top3Holder.rankText.setText("" + (position+1));
                adjustPadding(top3Holder.rankText);
                // bindRankView runs last, so its background and visibility are what ends up
                // showing.
                bindRankView(position, top3Holder.rankText);

                // 设置图集背景
                // 背景颜色
                int bgcolor = context.getResources().getColor(R.color.black);
                // 边角半径
                int radius = 10;
                // 背景透明度
                int alpha = 153;
                // Same rounded badge as in the single-thumbnail row: black at 153 of 255 alpha
                // with radius 10.
                GradientDrawable gradientDrawable = ShapeUtils.createRoundedAlphaDrawable(bgcolor, radius, alpha);
                ShapeUtils.setBackground(top3Holder.imageCountText, gradientDrawable);
                if (1 == (topNewsInfo.getIstuji())) {
                    top3Holder.imageCountText.setVisibility(View.VISIBLE);
                    top3Holder.imageCountText.setText(topNewsInfo.getPicnums() + "图");
                } else {
                    top3Holder.imageCountText.setVisibility(View.GONE);
                }

                /**
                 * 点击事件
                 */
                convertView.setVisibility(View.VISIBLE);
                // Listener created per bind with the current position, as in the other row types.
                convertView.setOnClickListener(new RankClickListener(position));
            }
        }

        return convertView;
    }

    /**
     * 动态调节文本内边距
     */
    private void adjustPadding(TextView textView) {
        if (textView.getText().length() >= 2) {
            textView.setPadding(2, 0, 0, 0);
        } else {
            textView.setPadding(8, 0, 0, 0);
        }
    }

    /**
     * 绑定排行视图样式
     */
    private void bindRankView(int position, TextView tv) {
        tv.setVisibility(View.VISIBLE);
        if (position == 0) {
            tv.setBackgroundResource(R.drawable.rank_top1);
        } else if (position == 1) {
            tv.setBackgroundResource(R.drawable.rank_top2);
        } else if (position == 2) {
            tv.setBackgroundResource(R.drawable.rank_top3);
        } else if (position < 50) {
            tv.setBackgroundResource(R.drawable.rank_other);
        } else {
            //51名之后不显示标签
            tv.setVisibility(View.GONE);
        }
        if (BaseApplication.isNightMode) {
            // Applied on every call, so a badge reused from a night row regains full opacity by
            // day.
            ViewHelper.setAlpha(tv, 0.7f);
        } else {
            ViewHelper.setAlpha(tv, 1.0f);
        }

        // Repeats the one-based rank so the badge text is right even if the caller did not set it.
        tv.setText("" + (position + 1));
    }

    /**
     * Holds the adapter position it was created with and looks the item up only when tapped.
     */
    class RankClickListener implements OnClickListener {
        int position;

        public RankClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The lookup happens at click time, so the item opened is whatever sits at that
            // position in the list now.
            TopNewsInfo item = (TopNewsInfo) getItem(position);
            // Gallery items, marked by a getIstuji value of 1, open the gallery detail. All others
            // open the news detail. Both get the zero-based position as a string, the "rank_" +
            // channel tag and "NewsRank".
            if (item.getIstuji() == 1) {
                // 图集跳转
                NewsJumpUtils.openGalleryDetail(context, item, (position) + "", "rank_" + channel, "NewsRank");
            } else {
                NewsJumpUtils.openNewsDetail(context, item, (position) + "", "rank_" + channel, "NewsRank");
            }
        }
    }

    /**
     * View cache for the three-thumbnail row, stored as the convertView tag and filled only on
     * inflation.
     */
    class Top3Holder {
        public LinearLayout timeLayout, imageLayout;
        public View line;
        public RelativeLayout itemLayout, contentImageLayout, thirdImageLayout;
        public TextView topicText, sourceText, timeText, commentText, readText, rankText, imageCountText;
        public ImageView image1, image2, image3;
    }

    /**
     * View cache for the single-thumbnail row. The wide fields mirror the plain ones so getView
     * can fill both the top and bottom blocks.
     */
    class SuperscriptHolder {
        public LinearLayout timeLayout, topLayout, bottomLayout, wideTimeLayout;
        public RelativeLayout itemLayout;
        public View line;
        public TextView topicText, sourceText, wideSourceText, commentText, wideCommentText, readText, wideReadText,
                timeText, wideTimeText, rankText, imageCountText;
        public ImageView image;
    }

    /**
     * View cache for the text-only row, filled only when its layout is inflated.
     */
    class NoImageHolder {
        public LinearLayout timeLayout;
        public RelativeLayout itemLayout;
        public View line;
        public TextView topicText, sourceText, commentText, readText, timeText, indexText, galleryText;

    }

    /**
     * View cache for the footer row, holding the hidden loading layout and the message text.
     */
    public class LoadMoreHolder {
        public View loadMoreLayout;
        public TextView errorText;
    }
}
