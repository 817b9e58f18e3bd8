/*
 * Backs a sticky-header list for one news topic and turns each entry into a row. Row 0 is always a
 * full-width banner. Every other row is a one-image, three-image or text-only layout, picked from
 * its thumbnail count and from the image-mode flag. Group headers come from each entry's group id
 * and group name. Two flags are read on each bind: the night-mode flag drives colors and image
 * dimming, and the cached list of read URLs drives title color. A click marks the title as read
 * and opens the detail screen for that entry. imageModeEnabled is set in the constructor and again
 * on each notifyDataSetChanged, so a change in network type only takes effect at the next refresh.
 */
package com.cyralin.eastfirst.business.newstopic;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.prefs.StringPrefsUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.StickyListHeadersAdapter;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * Each get*View method inflates its own layout once, keeps the child views in a holder set as the
 * view's tag, and re-binds colors, text and images on every call.
 */
public class NewsTopicAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    /**
     * The caller's list is kept as is, not copied, so callers change it in place and then call
     * notifyDataSetChanged.
     */
    private List<NewsEntity> newsList;
    private String topicName;


    /**
     * When true, rows that have thumbnails are drawn with the text-only layout instead of loading
     * images.
     */
    private boolean imageModeEnabled = false;

    public NewsTopicAdapter(Context context, List<NewsEntity> newsList, String topicName) {
        this.context = context;
        this.newsList = newsList;
        this.topicName = topicName;
        // This must run before the list first asks for view types, which read the flag.
        loadImageMode();
    }

    // 网络类型为 2 或 0 时才启用无图模式
    private void loadImageMode() {
        // Both conditions must hold: the stored preference, which defaults to false when it was
        // never set, and the current network type. The network type is queried twice, once per
        // comparison.
        imageModeEnabled = PreferenceUtils.getBoolean(context, "image_mode", Boolean.valueOf(false))
                && (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE
                || NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_NONE);
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is refreshed before super.notifyDataSetChanged() because the list re-queries
        // view types from that call.
        loadImageMode();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. Every other method indexes newsList directly, so it
        // relies on positions below this count.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same entry gets a different id after items are inserted or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover every value getItemViewType returns (0 to 3). The list only recycles a
        // convertView into a row of the same type, which keeps each holder cast in getView valid.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the banner whatever that entry's own thumbnails are.
        if (position == 0) {
            return 0;
        }
        boolean imageMode = this.imageModeEnabled;

        // Example: with 2 thumbnails and image mode off this returns 1 (single image); with 3 or
        // more it returns 2; with none, or with image mode on, it returns 3 (text only).
        List<Image> miniimg = newsList.get(position).getMiniimg();
        if (miniimg == null || miniimg.size() == 0) {
            return 3;
        }
        if (miniimg.size() < 3) {
            if (imageMode) {
                return 3;
            }
            return 1;
        } else {
            if (imageMode) {
                return 3;
            }
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView passed in was last used for this same type, so each builder below can
        // cast its tag to its own holder class.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                convertView = getHeaderImageView(position, convertView, parent);
                break;
            case 1:
                convertView = getSingleImageView(position, convertView, parent);
                break;
            case 2:
                convertView = getThreeImageView(position, convertView, parent);
                break;
            case 3:
                convertView = getNoImageView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The sticky list shows this view above each run of rows that share a header id.
        return getGroupHeaderView(position, convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with the same group id share one header view.
        return newsList.get(position).getGroupId();
    }

    /**
     * The image and the title split the width left after 41dp of padding in a 57:110 ratio. The
     * title's line count, measured before layout, decides whether source and time sit beside the
     * title or in a row beneath the image.
     */
    private View getSingleImageView(int position, View convertView, ViewGroup parent) {
        ImageItemHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_topnews_item, parent, false);
            holder = new ImageItemHolder();
            holder.llTop = (LinearLayout) convertView.findViewById(R.id.ll_top);
            holder.llBottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item1);
            holder.llTime = (LinearLayout) convertView.findViewById(R.id.ll_time);
            holder.llTime1 = (LinearLayout) convertView.findViewById(R.id.ll_time1);
            holder.llSource = (LinearLayout) convertView.findViewById(R.id.ll_source);
            holder.llSource1 = (LinearLayout) convertView.findViewById(R.id.ll_source1);
            holder.tvTopic = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvSource1 = (TextView) convertView.findViewById(R.id.tv_source1);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv);
            holder.line = convertView.findViewById(R.id.line);
            holder.ivClose = (ImageView) convertView.findViewById(R.id.iv_close);
            holder.ivClose1 = (ImageView) convertView.findViewById(R.id.iv_close1);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }
        // Recycled rows keep their previous state, so the close icon is hidden again on every
        // bind.
        holder.ivClose.setVisibility(View.GONE);
        // Colors are reapplied on every bind because a recycled view keeps the mode it was last
        // drawn in.
        if(BaseApplication.isNightMode){
            holder.llItem.setBackgroundResource(R.drawable.night_listview_item_backgroud);
            holder.tvSource.setTextColor(context.getResources().getColor(R.color.night_source));
            holder.tvSource1.setTextColor(context.getResources().getColor(R.color.night_source));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.night_source));
            holder.tvTime1.setTextColor(context.getResources().getColor(R.color.night_source));
            holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
        }else{
            holder.llItem.setBackgroundResource(R.drawable.listview_item_backgroud_day);
            holder.tvSource.setTextColor(context.getResources().getColor(R.color.day_source));
            holder.tvSource1.setTextColor(context.getResources().getColor(R.color.day_source));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.day_source));
            holder.tvTime1.setTextColor(context.getResources().getColor(R.color.day_source));
            holder.line.setBackgroundResource(R.drawable.line_backgroud);
        }

        final NewsEntity newsItem = newsList.get(position);
        float scale = context.getResources().getDisplayMetrics().density;
        int screenWidth = ScreenUtils.getScreenWidth(context);

        // 图片
        ViewGroup.LayoutParams layoutParams = holder.ivImage.getLayoutParams();
        // Example on a 1080px screen at density 3: 41dp is 123px, leaving 957px. The width is
        // 957*57/167 = 326 and the height is 326*5/7 = 232.
        layoutParams.width = (screenWidth - (int) (41 * scale)) * 57 / 167;
        layoutParams.height = layoutParams.width * 5 / 7;
        holder.ivImage.setLayoutParams(layoutParams);

        // 标题
        holder.tvTopic.setText(newsItem.getTopic());// 新闻标题显示设置
        // With the same numbers the title gets 957*110/167 = 630px; together with the image's
        // 326px this uses 956 of the 957px.
        int textViewWidth = (screenWidth - (int) (41 * scale)) * 110 / 167;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textViewWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(textViewWidth, View.MeasureSpec.UNSPECIFIED);
        // The title is measured before the row is laid out, so its line count is known now. The
        // width is capped at the computed text width, and the height spec is UNSPECIFIED, so its
        // size is ignored.
        // The size preference is in dp and is converted to pixels here. The default is 17, while
        // the no-image layout defaults to 18.
        int textSize = PreferenceUtils.getInt(AppUtils.getAppContext(), "text_size", 17);
        holder.tvTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(context, textSize));
        holder.tvTopic.measure(widthMeasureSpec, heightMeasureSpec); // measure
        // A title under three lines leaves room in the top row for source and time. The bottom row
        // is then collapsed, and a longer title is capped at three lines with that info moved
        // below.
        if (holder.tvTopic.getLineCount() < 3) {
            holder.llTop.setVisibility(View.VISIBLE);
            // 隐藏下面一行
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) holder.llBottom.getLayoutParams();
            // INVISIBLE alone would still reserve the row's space; zero height and zero margins
            // make it take none.
            lp.height = 0;// 隐藏
            lp.setMargins(0, 0, 0, 0);
            holder.llBottom.setLayoutParams(lp);
            holder.llBottom.setVisibility(View.INVISIBLE);
        } else {
            holder.llTop.setVisibility(View.INVISIBLE);
            // 显示下面一行,设置高度为WRAP_CONTENT并设置间距
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) holder.llBottom.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 显示
            // setMargins takes pixels, so this 10px gap is not scaled by density.
            lp.setMargins(0, 10, 0, 0);
            holder.llBottom.setLayoutParams(lp);
            holder.llBottom.setVisibility(View.VISIBLE);
            holder.tvTopic.setMaxLines(3);
        }
        holder.tvSource.setText(newsItem.getSource());// 新闻来源显示设置
        // Both source views get the same text, since which one shows depends on the line count.
        holder.tvSource1.setText(newsItem.getSource());
        applyTopicColor(holder.tvTopic, newsItem);
        String imgsrc = "";
        // getItemViewType only routes rows with at least one thumbnail here, so the first
        // thumbnail's src is normally the one used.
        if (null == newsItem.getMiniimg() || newsItem.getMiniimg().size() <= 0) {
            imgsrc = "";
        } else {
            imgsrc = newsItem.getMiniimg().get(0).getSrc();
        }
        if(BaseApplication.isNightMode){
            // Night mode dims the image to 70% and uses the night placeholder. Alpha is set in
            // both branches so a recycled view does not keep the other mode's value.
            ViewHelper.setAlpha(holder.ivImage, 0.7f);
            ImageLoader.loadThumbnailWithPlaceholder(context, holder.ivImage, imgsrc, R.drawable.detail_backgroud_night);
        }else{
            ViewHelper.setAlpha(holder.ivImage, 1f);
            ImageLoader.loadThumbnailWithPlaceholder(context, holder.ivImage, imgsrc, R.drawable.detail_backgroud);
        }

        convertView.setVisibility(View.VISIBLE);
        // A new listener is attached on each bind so that the captured position matches the row
        // the recycled view now shows.
        convertView.setOnClickListener(new ItemClickListener(position, holder.tvTopic));
        return convertView;
    }

    /**
     * Holds the child views of the single-image layout so findViewById runs only when the row is
     * inflated.
     */
    class ImageItemHolder {
        LinearLayout llTime;// 时间的容器
        LinearLayout llTime1;// 时间的容器
        LinearLayout llSource;// 来源的容器
        LinearLayout llSource1;// 来源的容器
        LinearLayout llItem;
        LinearLayout llTop;
        LinearLayout llBottom;
        View line;
        TextView tvTopic;// 标题
        TextView tvSource;// 来源
        TextView tvSource1;// 来源
        TextView tvTime;
        TextView tvTime1;
        ImageView ivImage;
        ImageView ivClose;
        ImageView ivClose1;
    }

    /**
     * Image sizes are set only when the row is inflated, since they depend only on screen width
     * and density. Example at 1080px and density 3: 40dp is 120px, leaving 960px, so each slot is
     * 960/3 = 320 wide by 960/4 = 240 high (4:3).
     */
    private View getThreeImageView(int position, View convertView, ViewGroup parent) {
        ThreeImageHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_topnews3_item, parent, false);
            holder = new ThreeImageHolder();
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.rlImages = (RelativeLayout) convertView.findViewById(R.id.rl_iv_three);
            holder.tvTopic = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.llTime = (LinearLayout) convertView.findViewById(R.id.ll_time);
            holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
            holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
            holder.ivClose = (ImageView) convertView.findViewById(R.id.iv_close);
            float scale = context.getResources().getDisplayMetrics().density;
            int screenWidth = ScreenUtils.getScreenWidth(context);

            ViewGroup.LayoutParams layoutParams = holder.iv1.getLayoutParams();

            layoutParams.width = (screenWidth - (int) (40 * scale)) / 3;
            layoutParams.height = (screenWidth - (int) (40 * scale)) / 4;
            holder.iv1.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams secondImageParams = holder.iv2.getLayoutParams();
            secondImageParams.width = (screenWidth - (int) (40 * scale)) / 3;
            secondImageParams.height = (screenWidth - (int) (40 * scale)) / 4;
            holder.iv2.setLayoutParams(secondImageParams);

            // The third slot is sized through its RelativeLayout container rather than through iv3
            // itself.
            layoutParams = holder.rlImages.getLayoutParams();
            layoutParams.width = (screenWidth - (int) (40 * scale)) / 3;
            layoutParams.height = (screenWidth - (int) (40 * scale)) / 4;
            holder.rlImages.setLayoutParams(layoutParams);

            holder.line = convertView.findViewById(R.id.line);

            convertView.setTag(holder);
        } else {
            holder = (ThreeImageHolder) convertView.getTag();
        }
        holder.ivClose.setVisibility(View.GONE);
        if(BaseApplication.isNightMode){
            holder.llItem.setBackgroundResource(R.drawable.night_listview_item_backgroud);
            holder.tvSource.setTextColor(context.getResources().getColor(R.color.night_source));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.night_source));
            holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
        }else{
            holder.llItem.setBackgroundResource(R.drawable.listview_item_backgroud_day);
            holder.tvSource.setTextColor(context.getResources().getColor(R.color.day_source));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.day_source));
            holder.line.setBackgroundResource(R.drawable.line_backgroud);
        }
        final NewsEntity newsData = newsList.get(position);
        applyTopicColor(holder.tvTopic, newsData);
        // All three images are made visible again on every bind, as a recycled view may carry
        // other visibility.
        holder.iv1.setVisibility(View.VISIBLE);
        holder.iv2.setVisibility(View.VISIBLE);
        holder.iv3.setVisibility(View.VISIBLE);

        // 设置字号
        int textSize = PreferenceUtils.getInt(AppUtils.getAppContext(), "text_size", 17);
        holder.tvTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(context, textSize));
        holder.tvTopic.setText(newsData.getTopic());// 新闻标题显示设置
        holder.tvSource.setText(newsData.getSource());

        /**
         * 设置显示的图片
         */
        if (null != newsData.getMiniimg()) {
            // Only the first three thumbnails are shown. getItemViewType sends rows here only when
            // there are at least three and image mode is off.
            if (newsData.getMiniimg().size() >= 3) {

                if (BaseApplication.isNightMode) {
                    ViewHelper.setAlpha(holder.iv1, 0.7f);
                    ViewHelper.setAlpha(holder.iv2, 0.7f);
                    ViewHelper.setAlpha(holder.iv3, 0.7f);

                    ImageLoader.loadThumbnailWithPlaceholder(context, holder.iv1,
                            newsData.getMiniimg().get(0).getSrc(), R.drawable.detail_backgroud_night);

                    ImageLoader.loadThumbnailWithPlaceholder(context, holder.iv2,
                            newsData.getMiniimg().get(1).getSrc(), R.drawable.detail_backgroud_night);

                    ImageLoader.loadThumbnailWithPlaceholder(context, holder.iv3,
                            newsData.getMiniimg().get(2).getSrc(), R.drawable.detail_backgroud_night);
                } else {
                    ViewHelper.setAlpha(holder.iv1, 1f);
                    ViewHelper.setAlpha(holder.iv2, 1f);
                    ViewHelper.setAlpha(holder.iv3, 1f);

                    ImageLoader.loadThumbnailWithPlaceholder(context, holder.iv1,
                            newsData.getMiniimg().get(0).getSrc(), R.drawable.detail_backgroud);

                    ImageLoader.loadThumbnailWithPlaceholder(context, holder.iv2,
                            newsData.getMiniimg().get(1).getSrc(), R.drawable.detail_backgroud);

                    ImageLoader.loadThumbnailWithPlaceholder(context, holder.iv3,
                            newsData.getMiniimg().get(2).getSrc(), R.drawable.detail_backgroud);
                }
            }
        }

        convertView.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(new ItemClickListener(position, holder.tvTopic));
        return convertView;
    }

    class ThreeImageHolder {
        LinearLayout llTime;// 时间的容器
        View line;
        LinearLayout llItem;
        RelativeLayout rlImages;// 3个图片的显示,相对布局
        TextView tvTopic;// 标题
        TextView tvSource;// 来源
        TextView tvTime;// 时间
        ImageView iv1;// 显示的图片
        ImageView iv2;// 显示的图片
        ImageView iv3;// 显示的图片
        ImageView ivClose;// 显示的close 图片
    }

    /**
     * Builds the sticky group header. It takes night or day colors and shows the group name of the
     * entry at this position.
     */
    private View getGroupHeaderView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (null == convertView) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.news_topic_group_name, parent, false);
            holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        if(BaseApplication.isNightMode){
            holder.tvGroupName.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
            convertView.setBackgroundResource(R.drawable.night_listview_item_backgroud);
        }else{
            holder.tvGroupName.setTextColor(context.getResources().getColor(R.color.color_4));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.common_big_line_day));
        }

        holder.tvGroupName.setText(newsList.get(position).getGroupName());

        // 第一项的分组名高度设为 0
        if (position == 0) {
            holder.tvGroupName.getLayoutParams().height = 0;
        } else {
            holder.tvGroupName.getLayoutParams().height = DensityUtils.dip2px(context, 30);
        }
        return convertView;
    }

    class GroupHolder {
        TextView tvGroupName;// 分组名
    }

    /**
     * The banner fills the screen width at 16:9; on a 1080px screen the height is 1080*9/16 = 607.
     * The image address is always the url of the first entry, not a thumbnail.
     */
    private View getHeaderImageView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;
        if (null == convertView) {
            headerHolder = new HeaderHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.news_topic_detail_header, parent, false);
            headerHolder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        ViewGroup.LayoutParams layoutParams = headerHolder.ivHeader.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(context);
        layoutParams.height = ScreenUtils.getScreenWidth(context) * 9 / 16;
        ImageLoader.loadThumbnail(context, headerHolder.ivHeader, newsList.get(0).getUrl());
        return convertView;
    }

    class HeaderHolder {

        ImageView ivHeader;

    }


    /**
     * Used for rows with no thumbnails, and for every image row while image mode is on. It binds
     * only title, source, colors and the close icon.
     */
    private View getNoImageView(int position, View convertView, ViewGroup parent) {
        NoImageHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_topnews_item_noimg, parent, false);
            holder = new NoImageHolder();
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item1);
            holder.llTime = (LinearLayout) convertView.findViewById(R.id.ll_time);
            holder.llSource = (LinearLayout) convertView.findViewById(R.id.ll_source);
            holder.tvTopic = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tvRead = (TextView) convertView.findViewById(R.id.tv_read);

            holder.line = convertView.findViewById(R.id.line);
            holder.ivClose = (ImageView) convertView.findViewById(R.id.iv_close);

            convertView.setTag(holder);
        } else {
            holder = (NoImageHolder) convertView.getTag();
        }
        if(BaseApplication.isNightMode){
            holder.llItem.setBackgroundResource(R.drawable.night_listview_item_backgroud);
            holder.tvSource.setTextColor(context.getResources().getColor(R.color.night_source));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.night_source));
            holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
            holder.ivClose.setImageResource(R.drawable.news_close_night);

        }else{
            holder.llItem.setBackgroundResource(R.drawable.listview_item_backgroud_day);
            holder.tvSource.setTextColor(context.getResources().getColor(R.color.day_source));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.day_source));
            holder.line.setBackgroundResource(R.drawable.line_backgroud);
            holder.ivClose.setImageResource(R.drawable.news_close_day);
        }
        // The close icon gets its night or day image above, but it is hidden on every bind.
        holder.ivClose.setVisibility(View.GONE);

        final NewsEntity newsItem = newsList.get(position);
        applyTopicColor(holder.tvTopic, newsItem);

        // 设置字号
        int textSize = PreferenceUtils.getInt(AppUtils.getAppContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);
        holder.tvTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(context, textSize));
        holder.tvTopic.setText(newsItem.getTopic());// 新闻标题显示设置
        holder.tvSource.setText(newsItem.getSource());// 新闻来源显示设置

        convertView.setOnClickListener(new ItemClickListener(position, holder.tvTopic));
        return convertView;
    }

    class NoImageHolder {
        public LinearLayout llTime;// 时间容器
        public LinearLayout llItem;// 没有图片的布局
        public LinearLayout llSource;// 来源容器
        public View line;
        public TextView tvTopic;// 标题
        public TextView tvSource;// 来源
        public TextView tvTime;// 时间
        public TextView tvComment;// 评论数
        public TextView tvRead;// 阅读数
        public ImageView ivClose;

    }


    /**
     * An entry counts as read when its url appears as a substring of the cached string. A missing
     * url or an empty cache counts as unread. The cache is read from preferences on every call, so
     * a row re-bound after an article is opened picks up the new state.
     */
    private void applyTopicColor(TextView tvTitle, NewsEntity newsEntity) {
        String cacheAll = StringPrefsUtils.getString(AppUtils.getAppContext(), "news_ids_cache", "");
        String url = newsEntity.getUrl();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cacheAll) || !cacheAll.contains(url)) {
            if(BaseApplication.isNightMode){
                tvTitle.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
            }else{
                tvTitle.setTextColor(context.getResources().getColor(R.color.news_source_day));
            }
        } else {
            if(BaseApplication.isNightMode){
                tvTitle.setTextColor(context.getResources().getColor(R.color.item_selected_night));
            }else{
                tvTitle.setTextColor(context.getResources().getColor(R.color.item_selected));
            }
        }
    }

    /**
     * Holds the row position and title view from bind time so the click can act without looking up
     * the row again.
     */
    private class ItemClickListener implements View.OnClickListener {

        int position;
        TextView titleView;

        ItemClickListener(int position, TextView titleView) {

            this.position = position;
            this.titleView = titleView;
        }

        @Override
        public void onClick(View v) {
            // The title switches to the read color at once. Later binds derive the color from the
            // cache through applyTopicColor.
            if(BaseApplication.isNightMode){
                titleView.setTextColor(context.getResources().getColor(R.color.item_selected_night));
            }else{
                titleView.setTextColor(context.getResources().getColor(R.color.item_selected));
            }
            final NewsEntity newsEntity = newsList.get(position);
            // The entity's fields are copied into a TopNewsInfo; fields it has no value for are
            // filled with zeros and empty strings. The picture count is the thumbnail list size,
            // or 0 when that list is null.
            TopNewsInfo topNewsInfo =
                    new TopNewsInfo(newsEntity.getDate(), 0, newsEntity.getLbimg(),
                            newsEntity.getMiniimg(),
                            newsEntity.getMiniimg() == null ? 0 : newsEntity.getMiniimg().size(), "",
                            newsEntity.getSource(), "", newsEntity.getTopic(),
                            newsEntity.getType(), newsEntity.getUrl(), 0, 0, 0, 0,
                            newsEntity.getRecommendtype(), "", newsEntity.getPreload());

            // The row position is passed as a decimal string, along with the topic name given to
            // the constructor.
            NewsJumpUtils.openNewsDetail(context, topNewsInfo, position + "", topicName, "");
        }
    }

}
