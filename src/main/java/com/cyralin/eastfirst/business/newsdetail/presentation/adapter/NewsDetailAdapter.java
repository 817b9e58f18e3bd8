/*
 * Binds a list of news entities to ListView rows on the news detail screen, using five row kinds:
 * an expand row, a load-to-main row, a three-image row, a one-image row and a text-only row.
 * getItemViewType picks the kind from the entity type, the image count, the ad tags and the
 * no-image mode flag. getView then inflates or recycles the matching layout, applies the day or
 * night palette from BaseApplication.isNightMode, and fills in text and images. bindDateAndTags
 * fills each row's time area from tag lists that buildTagFlags rebuilds in shared adapter fields
 * on every call. Clicks go through ItemClickListener to an optional OnNewsItemClickListener.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.OnNewsItemClickListener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each getView call reads the current night flag and entity. So a notifyDataSetChanged after a
 * theme switch or a data change restyles every visible row. Recycled rows of types 2 to 4 find
 * their holder in the view tag.
 */
public class NewsDetailAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getCount and getView read it live, so callers change it and
     * then call notifyDataSetChanged. It must not be null, and getItemViewType reads each element
     * without a null check.
     */
    private List<NewsEntity> newsList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Optional. ItemClickListener reads it at click time, so it can be set after rows are bound;
     * while it is null, clicks do nothing.
     */
    private OnNewsItemClickListener clickListener;
    /**
     * Scratch state shared by buildTagFlags and bindDateAndTags. Both lists are cleared and
     * refilled for each entity, kept index-aligned, and are valid only until the next bind. Every
     * entry buildTagFlags adds is true, so each recorded tag type gets a view.
     */
    private List<Boolean> tagVisibility = new ArrayList<Boolean>();
    /**
     * Style codes handed to AppUtils.setTagStyle, in the fixed order that buildTagFlags checks the
     * entity fields. Each code sits at the same index as its tagVisibility entry.
     */
    private List<Integer> tagTypes = new ArrayList<Integer>();
    // 是否为无图模式
    private boolean imageMode = false;

    /**
     * View holder for the one-image row (type 2). It carries two source/time pairs because that
     * layout has a top and a bottom info area. getView shows one of them depending on the title's
     * line count.
     */
    class SuperscriptHolder {
        public LinearLayout timeLayout, timeLayout1;
        public RelativeLayout itemLayout;
        public LinearLayout topLayout, bottomLayout;
        public View line;
        public TextView topicView, sourceView, sourceView1, timeView, timeView1;
        public ImageView imageView;
        public TextView superscriptView;
    }

    /**
     * View holder for the text-only row (type 4). This row is also used when no-image mode
     * suppresses pictures.
     */
    class NoImageHolder {
        public LinearLayout timeLayout, itemLayout;
        public View line;
        public TextView topicView, sourceView, timeView;
        public ImageView closeView;
    }

    /**
     * View holder for the three-image row (type 3). The image containers are sized once, when the
     * row is inflated, and recycled rows keep those sizes.
     */
    class ThreeImageHolder {
        public LinearLayout timeLayout;
        public View line;
        public LinearLayout imageLayout;
        public RelativeLayout itemLayout;
        public TextView topicView, sourceView, timeView;
        public ImageView imageView1, imageView2, imageView3;
        public RelativeLayout threeImageLayout;
        public TextView superscriptView;
        public RelativeLayout contentImageLayout;
    }

    /**
     * Reads the no-image preference and network state once here; later changes take effect only
     * through notifyDataSetChanged. The inflater is bound to this context, which the three-image
     * row later casts to Activity.
     */
    public NewsDetailAdapter(Context context, List<NewsEntity> newsList) {
        super();
        this.context = context;
        this.newsList = newsList;
        inflater = LayoutInflater.from(this.context);
        updateImageMode();
    }

    public void setClickListener(OnNewsItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 更新无图模式开启状态
     */
    private void updateImageMode() {
        // 设置中开启无图模式且当前网络类型为 2 或 0 时不显示图片
        imageMode = PreferenceUtils.getBoolean(context,
                "image_mode",
                false) &&
                (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE || NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_NONE);
    }

    /**
     * Recomputes imageMode before the base class tells the list to redraw. Rows rebuilt after this
     * call therefore get view types based on the current preference and network state.
     */
    @Override
    public void notifyDataSetChanged() {
        updateImageMode();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    /**
     * Returns null for every position. Rows hand their entity to the click listener through
     * ItemClickListener instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Maps an entity to one of the five row kinds; getView relies on this when casting a recycled
     * view's tag to a holder. Examples: another type with two images gets 2, or 4 in no-image
     * mode. With three images and an ad tag it gets 3 even in no-image mode. With a null or empty
     * image list it gets 4.
     */
    @Override
    public int getItemViewType(int position) {
        // The literal is the receiver of equals, so a null type falls through to the image checks.
        String type = newsList.get(position).getType();
        NewsEntity newsEntity = newsList.get(position);
        int ans;
        if ("expand".equals(type)) {
            ans = 0;
        } else if ("loadToMain".equals(type)) {
            ans = 1;
        } else {
            // 没有图片时使用无图布局
            List<Image> imgs = newsEntity.getMiniimg();
            if (imgs == null || imgs.size() == 0) {
                ans = 4;
            } else {
                // 图片少于3张时使用单图布局，无图模式下使用无图布局
                if (imgs.size() < 3) {
                    if (imageMode) {
                        ans = 4;
                    } else {
                        ans = 2;
                    }
                } else {
                    // Rows carrying either ad tag keep the three-image layout regardless of
                    // imageMode.
                    if (newsEntity.getAdTag() == null && newsEntity.getDspAdTag() == null) {
                        if (imageMode) {
                            ans = 4;
                        } else {
                            ans = 3;
                        }
                    } else {
                        ans = 3;
                    }
                }
            }

        }
        return ans;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return, 0 through 4. Otherwise
     * the ListView could hand getView a recycled view of another kind.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Builds or reuses the view for one row by its type. Types 0 and 1 always inflate a new layout
     * and ignore the recycled view. Types 2, 3 and 4 reuse the recycled view and its holder when
     * one is passed in.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View layout = null;
        NewsEntity newsEntity = newsList.get(i);

        // Read once to select the branch. The ListView groups recycled views by getItemViewType,
        // so a view passed in belongs to the same kind.
        int typeIndex = getItemViewType(i);
        if (typeIndex == 0) {
            // Expand
            layout = inflater.inflate(R.layout.item_newsdetail_hotnews_expand, null);
            // The expand row and the load-to-main row share one layout and differ only in text,
            // icon and colours.
            TextView tvContent = (TextView) layout.findViewById(R.id.tv_more);
            ImageView imgBtn = (ImageView) layout.findViewById(R.id.iv_more);
            View line = layout.findViewById(R.id.view_line);
            tvContent.setText(context.getResources().getString(R.string.newsdetail_activity_expand));

            // The night palette is chosen whenever BaseApplication.isNightMode is true, and this
            // same check is used for every row type.
            boolean isNightModel = BaseApplication.isNightMode;
            if (isNightModel) {
                tvContent.setTextColor(AppUtils.getColor(R.color.blue_night));
                imgBtn.setImageResource(R.drawable.newsdetail_expand_night);
                layout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                line.setBackgroundColor(AppUtils.getColor(R.color.night_line));
            } else {
                layout.setBackgroundResource(R.drawable.listview_item_backgroud);
                tvContent.setTextColor(AppUtils.getColor(R.color.main_red_day));
                imgBtn.setImageResource(R.drawable.newsdetail_expand_day);
                line.setBackgroundColor(AppUtils.getColor(R.color.color_f4f4f4));
            }
            // Each bind creates a new listener holding this row's entity, so a click reports the
            // entity for the current position.
            layout.setOnClickListener(new ItemClickListener(newsEntity));
        } else if (typeIndex == 1) {
            // Load Main Hot News
            layout = inflater.inflate(R.layout.item_newsdetail_hotnews_expand, null);

            TextView tvContent = (TextView) layout.findViewById(R.id.tv_more);
            ImageView imgBtn = (ImageView) layout.findViewById(R.id.iv_more);
            View line = layout.findViewById(R.id.view_line);

            tvContent.setText(context.getResources().getString(
                    R.string.newsdetail_activity_loadtomain));

            boolean isNightModel = BaseApplication.isNightMode;
            if (isNightModel) {
                layout.setBackgroundResource(R.drawable.night_newsdetail_listview_item_backgroud);
                tvContent.setTextColor(AppUtils.getColor(R.color.blue_night));
                imgBtn.setImageResource(R.drawable.newsdetail_more_night);
                line.setBackgroundColor(AppUtils.getColor(R.color.night_line));
            } else {
                layout.setBackgroundResource(R.drawable.listview_item_backgroud);
                tvContent.setTextColor(AppUtils.getColor(R.color.color_7));
                imgBtn.setImageResource(R.drawable.newsdetail_more_day);
                line.setBackgroundColor(AppUtils.getColor(R.color.color_f4f4f4));
            }
            layout.setOnClickListener(new ItemClickListener(newsEntity));
        } else if (typeIndex == 3) {
            // Superscript three Images
            ThreeImageHolder holder = null;
            // Only a freshly inflated row gets its holder built and its image containers sized; a
            // recycled row reuses both from its tag.
            if (view == null) {
                layout = AppUtils.inflateLayout(R.layout.layout_topnews3_item_superscript);
                holder = new ThreeImageHolder();
                holder.itemLayout = (RelativeLayout) layout.findViewById(R.id.ll_item);
                holder.topicView = (TextView) layout.findViewById(R.id.tv_topic);
                holder.sourceView = (TextView) layout.findViewById(R.id.tv_source);
                holder.timeView = (TextView) layout.findViewById(R.id.tv_time);
                holder.timeLayout = (LinearLayout) layout.findViewById(R.id.ll_time);
                holder.imageLayout = (LinearLayout) layout.findViewById(R.id.ll_iv);
                holder.imageView1 = (ImageView) layout.findViewById(R.id.iv1);
                holder.imageView2 = (ImageView) layout.findViewById(R.id.iv2);
                holder.imageView3 = (ImageView) layout.findViewById(R.id.iv3);
                holder.threeImageLayout = (RelativeLayout) layout.findViewById(R.id.rl_iv_three);
                holder.contentImageLayout = (RelativeLayout) layout.findViewById(R.id.content_img);


                // Requires the context to be an Activity; with any other Context the cast throws
                // ClassCastException.
                float density = context.getResources().getDisplayMetrics().density;
                int windownWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                int windowHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
                // 设置内容图片宽度及高度
                ViewGroup.LayoutParams contentImgParams = holder.contentImageLayout.getLayoutParams();
                // Each of the three cells gets a third of the display width after subtracting 33
                // times the density, with height at five sevenths of the width; integer division
                // truncates. For example, width 1080 at density 3 gives (1080 - 99) / 3 = 327 wide
                // and 327 * 5 / 7 = 233 high, in pixels.
                contentImgParams.width = (windownWidth - (int) (33.0 * density)) / 3;
                contentImgParams.height = contentImgParams.width * 5 / 7;
                holder.contentImageLayout.setLayoutParams(contentImgParams);

                ViewGroup.LayoutParams iv2Params = holder.imageView2.getLayoutParams();
                iv2Params.width = (windownWidth - (int) (33.0 * density)) / 3;
                iv2Params.height = iv2Params.width * 5 / 7;
                holder.imageView2.setLayoutParams(iv2Params);

                ViewGroup.LayoutParams threeParams = holder.threeImageLayout.getLayoutParams();
                threeParams.width = (windownWidth - (int) (33.0 * density)) / 3;
                threeParams.height = threeParams.width * 5 / 7;
                holder.threeImageLayout.setLayoutParams(threeParams);

                holder.line = layout.findViewById(R.id.line);
                holder.superscriptView = (TextView) layout.findViewById(R.id.superscript);
                // Stores the holder so the recycled branch below can cast getTag back to
                // ThreeImageHolder.
                layout.setTag(holder);

            } else {
                holder = (ThreeImageHolder) view.getTag();
                layout = view;
            }

            // Only the plain ad tag is given the row view. The DSP ad tag only affects the view
            // type choice in this adapter.
            if (newsEntity.getAdTag() != null) {
                com.ad.sdk.model.AdTag adTag = newsEntity.getAdTag();
                adTag.bindView(layout);
            }


            boolean isNightModel = BaseApplication.isNightMode;
            if (isNightModel) {
                holder.itemLayout.setBackgroundResource(R.drawable.night_newsdetail_listview_item_backgroud);
                holder.sourceView.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
                holder.topicView.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
                holder.sourceView.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.line.setBackgroundResource(R.drawable.line_backgroud);
                holder.topicView.setTextColor(context.getResources().getColor(R.color.font_list_item_title_day));
            }

            // Visibility is reset on every bind because a recycled row keeps whatever state its
            // last use left.
            holder.imageView1.setVisibility(View.VISIBLE);
            holder.imageView2.setVisibility(View.VISIBLE);
            holder.imageView3.setVisibility(View.VISIBLE);

            // Converts 18sp to pixels and applies the result as pixels. This row therefore ignores
            // the text_size preference that the text-only row uses.
            holder.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 18));
            if (newsEntity != null) {
                holder.topicView.setText(newsEntity.getTopic());
                holder.sourceView.setText(newsEntity.getSource());

                // Reuses the first child of the time layout as the date view, or creates one when
                // the layout is empty. bindDateAndTags later either overwrites this text with the
                // relative time, or removes it along with all other children to show tags.
                TextView tv = null;
                if (holder.timeLayout.getChildCount() > 0) {
                    tv = (TextView) holder.timeLayout.getChildAt(0);
                } else {
                    tv = new TextView(AppUtils.getContext());
                    holder.timeLayout.addView(tv);
                }
                tv.setTextSize(10);
                String newTime = newsEntity.getDate();
                tv.setText(newTime);
                tv.setBackgroundColor(context.getResources().getColor(
                        android.R.color.transparent));
                if (isNightModel) {
                    tv.setTextColor(context.getResources().getColor(R.color.night_source));
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.day_source));
                }

                // getItemViewType returns 3 only for three or more images, so this check passes
                // for every row that reaches here, and indexes 0 to 2 exist.
                int imgSize = newsEntity.getMiniimg().size();

                if (imgSize >= 3) {

                    String url = newsEntity.getMiniimg().get(0).getSrc();
                    // Each image view remembers its last URL under its own id key, so a recycled
                    // row showing the same URL skips the reload. Alpha and placeholder are applied
                    // only when a load starts.
                    if (!url.equals(holder.imageView1.getTag(R.id.iv1))) {
                        holder.imageView1.setTag(R.id.iv1, url);

                        if (!BaseApplication.isNightMode) {
                            ViewHelper.setAlpha(holder.imageView1, 1.0f);
                            ImageLoader.loadImage(context, holder.imageView1, url,
                                    R.drawable.detail_backgroud);
                        } else {
                            ViewHelper.setAlpha(holder.imageView1, 0.7f);
                            ImageLoader.loadImage(context, holder.imageView1, url,
                                    R.drawable.detail_backgroud_night);
                        }
                    }

                    String url2 = newsEntity.getMiniimg().get(1).getSrc();
                    if (!url2.equals(holder.imageView2.getTag(R.id.iv2))) {
                        holder.imageView2.setTag(R.id.iv2, url2);

                        if (!BaseApplication.isNightMode) {
                            ViewHelper.setAlpha(holder.imageView2, 1.0f);
                            ImageLoader.loadImage(context, holder.imageView2, url2,
                                    R.drawable.detail_backgroud);
                        } else {
                            ViewHelper.setAlpha(holder.imageView2, 0.7f);
                            ImageLoader.loadImage(context, holder.imageView2, url2,
                                    R.drawable.detail_backgroud_night);
                        }

                    }

                    String url3 = newsEntity.getMiniimg().get(2).getSrc();
                    if (!url3.equals(holder.imageView3.getTag(R.id.iv3))) {
                        holder.imageView3.setTag(R.id.iv3, url3);

                        if (!BaseApplication.isNightMode) {
                            ViewHelper.setAlpha(holder.imageView3, 1.0f);
                            ImageLoader.loadImage(context, holder.imageView3, url3,
                                    R.drawable.detail_backgroud);
                        } else {
                            ViewHelper.setAlpha(holder.imageView3, 0.7f);
                            ImageLoader.loadImage(context, holder.imageView3, url3,
                                    R.drawable.detail_backgroud_night);
                        }
                    }
                }

                // The superscript rank is hidden, but its background and number are still updated.
                // Positions 0 to 2 get one drawable and later positions another. The text is the
                // one-based position, so position 0 shows 1.
                holder.superscriptView.setVisibility(View.GONE);

                if (i < 3) {
                    holder.superscriptView.setBackgroundResource(R.drawable.secret_selected);
                } else {
                    holder.superscriptView.setBackgroundResource(R.drawable.search_press);
                }

                holder.superscriptView.setText((i + 1) + "");

                // Runs last because it may clear the time layout and hide timeView, replacing what
                // was set above.
                bindDateAndTags(newsEntity, holder.timeLayout, holder.timeView);
                layout.setVisibility(View.VISIBLE);
                layout.setOnClickListener(new ItemClickListener(newsEntity));
            }
        } else if (typeIndex == 2) {
            // Superscript one Image
            SuperscriptHolder holder = null;
            // Inflated with a null parent, so the ListView supplies the layout params. The holder
            // is built only on first use.
            if (view == null) {
                layout = inflater.inflate(R.layout.layout_topnews_item_superscript, null);
                holder = new SuperscriptHolder();
                holder.itemLayout = (RelativeLayout) layout.findViewById(R.id.ll_item1);
                holder.timeLayout = (LinearLayout) layout.findViewById(R.id.ll_time);
                holder.timeLayout1 = (LinearLayout) layout.findViewById(R.id.ll_time1);
                holder.topLayout = (LinearLayout) layout.findViewById(R.id.ll_top);
                holder.bottomLayout = (LinearLayout) layout.findViewById(R.id.ll_bottom);
                holder.topicView = (TextView) layout.findViewById(R.id.tv_topic);
                holder.sourceView = (TextView) layout.findViewById(R.id.tv_source);
                holder.sourceView1 = (TextView) layout.findViewById(R.id.tv_source1);
                holder.timeView = (TextView) layout.findViewById(R.id.tv_time);
                holder.timeView1 = (TextView) layout.findViewById(R.id.tv_time1);
                holder.imageView = (ImageView) layout.findViewById(R.id.iv);
                holder.line = layout.findViewById(R.id.line);
                holder.superscriptView = (TextView) layout.findViewById(R.id.superscript);
                layout.setTag(holder);
            } else {
                holder = (SuperscriptHolder) view.getTag();
                layout = view;
            }

            boolean isNightModel = BaseApplication.isNightMode;
            if (isNightModel) {
                holder.itemLayout.setBackgroundResource(R.drawable.night_newsdetail_listview_item_backgroud);
                holder.sourceView.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.sourceView1.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.timeView1.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
                holder.topicView.setTextColor(context.getResources().getColor(
                        R.color.ranks_top_button_text_unselected_night));
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
                holder.sourceView.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.sourceView1.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.timeView1.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.line.setBackgroundResource(R.drawable.line_backgroud);
                holder.topicView.setTextColor(context.getResources().getColor(R.color.setting_item_text));
            }

            // Title text and size are set before the measurement below, which needs both to count
            // lines.
            holder.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 18));

            holder.topicView.setText(newsEntity.getTopic());
            holder.sourceView.setText(newsEntity.getSource());
            holder.sourceView1.setText(newsEntity.getSource());

            // The image gets 57/167 of the screen width after subtracting 41 times the density,
            // with height at five sevenths of that. For example, 1080 pixels at density 3 gives
            // (1080 - 123) * 57 / 167 = 326 wide and 326 * 5 / 7 = 232 high.
            float density = context.getResources().getDisplayMetrics().density;
            int windownWidth = ScreenUtils.getScreenWidth(context);

            ViewGroup.LayoutParams ls = holder.imageView.getLayoutParams();
            ls.width = (windownWidth - (int) (41 * density)) * 57 / 167;
            ls.height = ls.width * 5 / 7;
            holder.imageView.setLayoutParams(ls);


            // The title gets 110/167 of the same remainder, 630 pixels in the example above.
            // Measuring with AT_MOST at that width lets getLineCount report how the title wraps
            // before the row is laid out.
            int width = (windownWidth - (int) (41 * density)) * 110 / 167;
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
            holder.topicView.measure(widthMeasureSpec, heightMeasureSpec);
            int lineCount = holder.topicView.getLineCount();
            // With fewer than three lines, source and time show in the top area, and the bottom
            // area collapses to zero height with no margins so it takes no space. With three or
            // more, the top area is hidden, the bottom area wraps its content 10 pixels lower, and
            // the title is capped at three lines.
            if (lineCount < 3) {
                holder.topLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams ls2 = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                ls2.height = 0;
                ls2.setMargins(0, 0, 0, 0);
                holder.bottomLayout.setLayoutParams(ls2);

                holder.bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.topLayout.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams ls2 = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                ls2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ls2.setMargins(0, 10, 0, 0);
                holder.bottomLayout.setLayoutParams(ls2);

                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.topicView.setMaxLines(3);
            }

            // Same reuse of the time layout's first child as in the three-image row.
            TextView tv = null;
            if (holder.timeLayout.getChildCount() > 0) {
                tv = (TextView) holder.timeLayout.getChildAt(0);
            } else {
                tv = new TextView(AppUtils.getContext());
                holder.timeLayout.addView(tv);
            }
            tv.setTextSize(10);
            String newTime = newsEntity.getDate();
            tv.setText(newTime);

            tv.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.transparent));
            if (isNightModel) {
                tv.setTextColor(context.getResources().getColor(R.color.night_source));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.day_source));
            }

            // Type 2 is chosen only for one or two images, so index 0 exists. Only the first image
            // is shown.
            String url = newsEntity.getMiniimg().get(0).getSrc();

            if (!url.equals(holder.imageView.getTag(R.id.iv))) {
                holder.imageView.setTag(R.id.iv, url);
                if (!isNightModel) {
                    ViewHelper.setAlpha(holder.imageView, 1.0f);
                    ImageLoader.loadImage(context, holder.imageView, url,
                            R.drawable.detail_backgroud);
                } else {
                    ViewHelper.setAlpha(holder.imageView, 0.7f);
                    ImageLoader.loadImage(context, holder.imageView, url,
                            R.drawable.detail_backgroud_night);
                }

            }
            // Fills both the top and bottom time areas, since either may be the visible one. Each
            // call rebuilds the shared tag lists for the same entity.
            bindDateAndTags(newsEntity, holder.timeLayout, holder.timeView);
            bindDateAndTags(newsEntity, holder.timeLayout1, holder.timeView1);

            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new ItemClickListener(newsEntity));

        } else if (typeIndex == 4) {
            NoImageHolder holder = null;
            if (view == null) {
                // Inflated with the list as parent but not attached, so the root's XML layout
                // attributes apply to the row.
                layout = LayoutInflater.from(context).inflate(R.layout.layout_topnews_item_noimg, viewGroup, false);
                holder = new NoImageHolder();
                holder.itemLayout = (LinearLayout) layout.findViewById(R.id.ll_item1);
                holder.timeLayout = (LinearLayout) layout.findViewById(R.id.ll_time);
                holder.topicView = (TextView) layout.findViewById(R.id.tv_topic);
                holder.sourceView = (TextView) layout.findViewById(R.id.tv_source);
                holder.timeView = (TextView) layout.findViewById(R.id.tv_time);
                holder.closeView = (ImageView) layout.findViewById(R.id.iv_close);
                holder.line = layout.findViewById(R.id.line);
                layout.setTag(holder);
            } else {
                holder = (NoImageHolder) view.getTag();
                layout = view;
            }
            // The close button is hidden on every bind of this row.
            holder.closeView.setVisibility(View.GONE);
            if (BaseApplication.isNightMode) {
                holder.itemLayout.setBackgroundResource(R.drawable.night_newsdetail_listview_item_backgroud);
                holder.sourceView.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.night_source));
                holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
                holder.topicView.setTextColor(context.getResources().getColor(R.color.night_tv_topic));

            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
                holder.sourceView.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.day_source));
                holder.line.setBackgroundResource(R.drawable.line_backgroud);
                holder.topicView.setTextColor(context.getResources().getColor(R.color.font_list_item_title_day));
            }
            // Unlike the picture rows, the title size follows the text_size preference, defaulting
            // to AppUtils.TEXT_SIZE_MIDDLE. The value is converted from sp to pixels before being
            // applied.
            int fontSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);
            holder.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, fontSize));

            holder.topicView.setText(newsEntity.getTopic());

            holder.sourceView.setText(newsEntity.getSource());
            bindDateAndTags(newsEntity, holder.timeLayout, holder.timeView);
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new ItemClickListener(newsEntity));
        }

        return layout;
    }

    /**
     * Captures the entity at bind time and looks up clickListener only when the row is clicked.
     */
    private class ItemClickListener implements View.OnClickListener {

        private NewsEntity entity;

        public ItemClickListener(NewsEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v, entity);
            }
        }
    }

    /**
     * Fills a row's time area from the entity's flags. With no flags, it keeps or creates a single
     * first child, removes extra children left by an earlier tagged bind, and shows the relative
     * time. With flags, it clears the area and adds one small styled TextView per flag, hiding tv.
     */
    @SuppressLint("ResourceAsColor")
    private void bindDateAndTags(NewsEntity newsEntity, LinearLayout ll, TextView tv) {
        // Rebuilds the shared tag lists for this entity. The branches below read those lists, so
        // this call must come first.
        buildTagFlags(newsEntity);
        if (tagVisibility.size() == 0) {
            String newTime = AppUtils.getRelativeTime(newsEntity.getDate());


            TextView timerTextView = null;
            // removeViews starts at index 1, so the first child survives for reuse as the time
            // view. For example, with three children, two are removed.
            if (ll.getChildCount() > 1) {
                ll.removeViews(1, ll.getChildCount() - 1);
            }
            if (ll.getChildCount() > 0) {
                timerTextView = (TextView) ll.getChildAt(0);
            } else {
                timerTextView = new TextView(AppUtils.getContext());
                ll.addView(timerTextView);
            }
            timerTextView.setTextSize(10);
            timerTextView.setText(newTime);
            timerTextView.setBackgroundColor(context.getResources()
                    .getColor(R.color.transparent));

            boolean isNightModel = BaseApplication.isNightMode;
            if (isNightModel) {
                timerTextView.setTextColor(context.getResources()
                        .getColor(R.color.night_source));
            } else {
                timerTextView.setTextColor(context.getResources().getColor(
                        R.color.day_source));
            }
        } else {
            // Removes every child, including the date view, so a later untagged bind of this row
            // creates a fresh first child.
            ll.removeAllViews();
            for (int i = 0; i < tagVisibility.size(); i++) {
                if (tagVisibility.get(i)) {
                    // The passed time view is hidden whenever a tag is shown. The untagged branch
                    // writes the time into the layout's first child instead.
                    tv.setVisibility(View.GONE);
                    TextView textView = new TextView(AppUtils.getContext());
                    textView.setTextSize(8);
                    AppUtils.setTagStyle(textView, tagTypes.get(i),
                            BaseApplication.isNightMode);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A 3-pixel right margin separates adjacent tags.
                    params.setMargins(0, 0, 3, 0);
                    ll.addView(textView, params);
                }
            }
        }
    }

    /**
     * Overwrites the adapter's shared tag lists, recording in a fixed order one tag code for each
     * entity flag that is set. String flags count only when equal to "1", so a null flag counts as
     * unset. For example, an entity with hot news and video set yields codes [1, 2].
     */
    public void buildTagFlags(NewsEntity newsEntity) {
        tagVisibility.clear();
        tagTypes.clear();
        if ("1".equals(newsEntity.getIsadv())) {
            tagVisibility.add(true);
            tagTypes.add(0);
        }
        if ("1".equals(newsEntity.getHotnews())) {
            tagVisibility.add(true);
            tagTypes.add(1);
        }
        if ("1".equals(newsEntity.getIsvideo())) {
            tagVisibility.add(true);
            tagTypes.add(2);
        }
        // This flag is compared numerically with 1, unlike the string flags around it.
        if (1 == newsEntity.getIssptopic()) {
            tagVisibility.add(true);
            tagTypes.add(3);
        }
        if ("1".equals(newsEntity.getIsJian())) {
            tagVisibility.add(true);
            tagTypes.add(5);
        }
        if ("1".equals(newsEntity.getIsnxw())) {
            tagVisibility.add(true);
            tagTypes.add(6);
        }
    }
}
