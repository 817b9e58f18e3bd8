/*
 * Turns a channel's list of NewsEntity rows into views for a list widget, picking one of twelve
 * row layouts per row. getItemViewType sorts each entity by marker strings, ad tags, picture
 * counts, video flags and an image-mode setting, and getView inflates or reuses the matching
 * holder, then applies day or night colors, text size, tags, counts and click handlers. Some state
 * is shared across calls: notifyDataSetChanged refreshes imageMode and records breakfastPosition,
 * getItemViewType writes dividerPosition as a side effect, and updateTagFlags refills the flags
 * lists just before updateTimeAndTags reads them. Row taps go through NewsItemClickListener to ad
 * handlers or detail screens, and close-button taps go to the OnItemActionListener.
 */
package com.cyralin.eastfirst.business.newsstream.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ad.sdk.model.AdTag;
import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.prefs.StringPrefsUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.time.TimeFormatter;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsbreakfirst.NewsBreakfastPlayer;
import com.cyralin.eastfirst.business.newsbreakfirst.bean.NewsBreakfastInfo;
import com.cyralin.eastfirst.common.domain.model.AoYunModelInfo;
import com.cyralin.eastfirst.common.domain.model.HotKeyword;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.presentation.adapter.HotWordsAdapter;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.HotWordSearchActivity;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.common.view.widget.OtherGridView;
import com.cyralin.eastfirst.common.view.widget.WeatherHeaderView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AdLinkOpener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row's layout code comes from getItemViewType and stays in the range 0 to 11. Most layouts
 * are built once per recycled view and then re-bound on every getView call. A maintainer adding a
 * layout must change getItemViewType, getViewTypeCount and one branch of getView together.
 */
public class NewsStreamAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context, because rows read the window width through
     * its WindowManager and click handlers start activities from it.
     */
    private Activity context;
    /**
     * Shared with the caller. getCount, getView, getItem and the click listeners all index it by
     * position, so any change to it should be followed by notifyDataSetChanged before the list
     * asks for rows again.
     */
    protected List<NewsEntity> entities;
    /**
     * Channel the list belongs to. A columntype of 1 makes video detection use the isvideo field
     * and cover lookup use imgstr. Its type keys the stored refresh time and is passed along on
     * detail jumps.
     */
    protected TitleInfo channelInfo;
    /**
     * Parallel to flagTypes: entry i says tag i is shown, and flagTypes holds its style code at
     * the same index. Only true values are ever added. Both lists are scratch space reused by
     * every row: updateTagFlags clears and refills them, and updateTimeAndTags reads them straight
     * after.
     */
    private List<Boolean> flags;
    private List<Integer> flagTypes;
    /**
     * Receives close-button taps from every layout. While it is null those taps do nothing, and no
     * click is logged.
     */
    private OnItemActionListener itemActionListener;
    /**
     * Index of the first news-breakfast row (type 9) found by notifyDataSetChanged, or -2 when
     * that scan found none.
     */
    private int breakfastPosition;
    private ItemClickListener itemClickListener;
    /**
     * Attached to the divider row (type 6) every time it is built. A null value leaves the divider
     * with no click handler.
     */
    private View.OnClickListener dividerClickListener;
    /**
     * Supplies the three medal counts and the link for the type 8 row. Until setAoyunInfo is
     * called, that row keeps its layout text and ignores taps.
     */
    private AoYunModelInfo aoyunInfo;
    /**
     * Written by getItemViewType whenever it classifies a divider row. It therefore holds the
     * position of the divider most recently classified by any caller, including the breakfast scan
     * in notifyDataSetChanged and each getView.
     */
    public int dividerPosition;
    /**
     * A comment count must be greater than this to be shown. -1, the default when the preference
     * is missing, hides comment counts completely.
     */
    private int commentThreshold;
    /**
     * A read count parsed from urlpv must be greater than this to be shown. -1 hides read counts
     * completely.
     */
    private int readThreshold;
    /**
     * When true, most picture and video rows collapse to the text-only layout 0. Ad rows with an
     * ad tag are the exception. The value is recomputed by refreshImageMode in the constructor and
     * on each notifyDataSetChanged.
     */
    private boolean imageMode;

    /**
     * The thresholds and image mode are read here once. After that, only image mode is refreshed
     * (in notifyDataSetChanged), so a later change to the threshold preferences needs a new
     * adapter to take effect.
     */
    public NewsStreamAdapter(Activity context, TitleInfo channelInfo, List<NewsEntity> entities) {

        flags = new ArrayList<>();
        flagTypes = new ArrayList<>();

        breakfastPosition = -2;
        dividerPosition = 0;

        this.commentThreshold = 0;
        this.readThreshold = 0;
        this.imageMode = false;

        // context must be assigned before refreshImageMode runs below, since that method reads the
        // image-mode preference and the network type through it.
        this.context = context;
        this.entities = entities;
        this.channelInfo = channelInfo;

        // The zero values set above are replaced right away. A missing key yields -1, which the
        // count-update methods treat as "never show".
        commentThreshold = PreferenceUtils.getInt(AppUtils.getContext(), "xxl_pinglun_num", -1);
        readThreshold = PreferenceUtils.getInt(AppUtils.getContext(), "xxl_yuedu_num", -1);

        // 读取图文模式配置
        refreshImageMode();
    }

    /**
     * Checks run in order and the first match wins. Marker entries come first: aoyun 8, divider 6,
     * weather 5, breakfast 9, hot words 10. Then ad pictures 4, big pictures 3, videos 7 or 11,
     * explicit text-only 0, and finally rows chosen by thumbnail count (1 for one or two
     * thumbnails, 2 for three or more). In image mode, non-ad picture and video rows become 0. A
     * null list or a null entity also yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (entities != null && entities.get(position) != null) {
            NewsEntity entity = entities.get(position);
            if ("aoyun_flag".equals(entity.getType())) {
                type = 8;
            } else if ("divider_flag".equals(entity.getType())) {
                // Side effect of classification. Because getView and notifyDataSetChanged both
                // call this method, dividerPosition ends up holding whichever divider was
                // classified last.
                dividerPosition = position;
                type = 6;
            } else if ("weather_flag".equals(entity.getType())) {
                type = 5;
            } else if ("news_breakfast".equals(entity.getOtherObjectKey())) {
                type = 9;
            } else if ("hot_word".equals(entity.getOtherObjectKey())) {
                type = 10;
            } else if ("1".equals(entity.getIsadv())
                    && "1".equals(entity.getIspicnews())) {
                // An ad that has a picture gets layout 4, a full-width image scaled by the
                // picture's own aspect ratio. Image mode does not change this.
                type = 4;
            } else if ("1".equals(entity.getIspicnews())
                    && !"1".equals(entity.getVideonews())) {
                // An entity carrying an AdTag or a DSP ad tag keeps big-picture layout 3 even in
                // image mode. Plain picture news drops to text-only layout 0 in image mode.
                if ((entity.getAdTag() != null)
                        || (entity.getDspAdTag() != null)) {
                    type = 3;
                } else {
                    type = imageMode ? 0 : 3;
                }
            } else {
                // Channels with columntype 1 mark videos with isvideo, while other channels use
                // videonews. The same rule is repeated in NewsItemClickListener to decide which
                // detail screen opens.
                boolean isvideo = channelInfo.getColumntype() == 1 ? "1"
                        .equals(entity.getIsvideo()) : "1".equals(entity
                        .getVideonews());
                // A video with a picture flag gets the large 16:9 cover layout 7. A video without
                // one gets the small-cover layout 11. Both become 0 in image mode.
                if (isvideo && "1".equals(entity.getIspicnews())) {
                    type = imageMode ? 0 : 7;
                } else if (isvideo && !"1".equals(entity.getIspicnews())) {
                    type = imageMode ? 0 : 11;
                } else if ("-1".equals(entity.getIspicnews())) {
                    // An ispicnews of "-1" forces text-only, whatever thumbnails the entity
                    // carries.
                    type = 0;
                } else {
                    if (entity.getMiniimg() != null
                            && entity.getMiniimg().size() != 0) {
                        int size = entity.getMiniimg().size();
                        // One or two thumbnails give the single-image layout 1, returned early so
                        // the ad check below is skipped. For example, miniimg of size 2 with image
                        // mode off returns 1; with image mode on it returns 0.
                        if (size < 3) {
                            return imageMode ? 0 : 1;
                        }
                        // With three or more thumbnails, an ad keeps the three-image layout 2 even
                        // in image mode. Plain news falls back to 0.
                        if ((entity.getAdTag() != null)
                                || (entity.getDspAdTag() != null)) {
                            type = 2;
                        } else {
                            type = imageMode ? 0 : 2;
                        }
                    } else {
                        // A null or empty miniimg list leaves no picture to show, so the row is
                        // text-only.
                        type = 0;
                    }
                }
            }
        }

        // Also reached when entities is null or the entity at this position is null; both give
        // layout 0.
        return type;
    }

    /**
     * 根据配置获取图文模式
     */
    private void refreshImageMode() {
        // Image mode is on only when the stored preference is set and NetworkUtils reports type 2
        // or 0. With any other network type, rows show their pictures even if the user enabled the
        // preference.
        this.imageMode = PreferenceUtils.getBoolean(context, "image_mode", Boolean.valueOf(false))
                && (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE ||
                NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_NONE);
    }

    /**
     * Image mode is re-read first, so rows bound after observers are notified use the current
     * network type and preference. The list is then scanned for the first breakfast card, and its
     * index is kept in breakfastPosition.
     */
    @Override
    public void notifyDataSetChanged() {
        // 对数据集改变进行拦截
        refreshImageMode();
        // Observers are notified only after imageMode is updated. Reversing the two calls would
        // let a re-layout classify rows with the stale mode.
        super.notifyDataSetChanged();

        boolean hasBreakfast = false;
        if (entities != null) {
            int length = entities.size();
            // Stops at the first type 9 row. For example, with rows [divider, news, breakfast,
            // breakfast], breakfastPosition becomes 2. The scan calls getItemViewType, so it can
            // also move dividerPosition.
            for (int i = 0; i < length; i++) {
                if (getItemViewType(i) == 9) {
                    hasBreakfast = true;
                    breakfastPosition = i;
                    break;
                }
            }
            // With no breakfast card the sentinel -2 is restored. When entities is null, the
            // previous value is left unchanged.
            if(!hasBreakfast){
                breakfastPosition = -2;
            }
        }
    }

    /**
     * AdapterView keeps a separate recycle pool per view type and requires every type returned to
     * be below this count. It must stay one larger than the highest code, which is 11.
     */
    @Override
    public int getViewTypeCount() {
        return 12;
    }

    @Override
    public int getCount() {
        // Both a null list and an empty list report zero rows, so the list never calls getItem or
        // getView on a null backing list.
        return entities != null && entities.size() != 0 ? entities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check; callers rely on position being below getCount.
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order is
        // unchanged.
        return position;
    }

    /**
     * Works in two stages. The first if chain builds the self-contained cards 5, 8, 9 and 10. Then
     * retView is set to convertView, and the second chain inflates or re-binds the news layouts 3,
     * 4, 0, 2, 6, 1, 7 and 11. Types 5, 8, 9 and 10 match nothing in the second chain, so their
     * convertView is returned as is. Some early returns inside type 9 and type 10 hand back a
     * partly bound view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View retView = null;
        AoYunHolder holder_aoyun = null;
        // Computed once per call. Because getItemViewType writes dividerPosition, every bound row
        // also refreshes that field when it is a divider.
        int type = getItemViewType(position);
        TopNewsHolder holder_top = null;
        Topnews3Holder holder_bottom = null;
        NoImgHolder noImgHolder = null;
        VideoHolder videoHolder = null;
        VideoSmallHolder videoSmallHolder = null;
        TopNewsDoubleHolder doubleHolder = null;
        BreakfastHolder holder_breakfast = null;
        NewsEntity entity = entities.get(position);
        HotWordHolder holder_hotword = null;

        if (type == 5) {
            if (convertView == null) {
                // The weather header gets the entity's topic as its city name. The update
                // broadcast is sent only when the view is created, so a recycled weather view is
                // returned without a new broadcast or a new city.
                WeatherHeaderView weatherView = new WeatherHeaderView(context, entity.getTopic());
                convertView = weatherView;
                // LocalBroadcastManager delivers the intent only to receivers registered in this
                // process. Receivers listening for "update_weather" get the flag "auto_refresh"
                // and the city name.
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent i = new Intent();
                i.setAction("update_weather");
                i.putExtra("flag", "auto_refresh");
                i.putExtra("cityName", entity.getTopic());
                mLocalBroadcastManager.sendBroadcast(i);
            }
            retView = convertView;
        } else if (type == 8) {
            if (convertView == null) {
                holder_aoyun = new AoYunHolder();
                // The usual holder pattern: views are looked up once and stored in the tag, and
                // recycled views recover them from the tag.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_news_aoyun, parent, false);
                holder_aoyun.gold = (TextView) convertView
                        .findViewById(R.id.tv_jin);
                holder_aoyun.silver = (TextView) convertView
                        .findViewById(R.id.tv_yin);
                holder_aoyun.copper = (TextView) convertView
                        .findViewById(R.id.tv_tong);
                convertView.setTag(holder_aoyun);
            } else {
                holder_aoyun = (AoYunHolder) convertView.getTag();
            }
            // Counts are written only when setAoyunInfo has provided data. Otherwise a recycled
            // card keeps the text it had.
            if (aoyunInfo != null) {
                holder_aoyun.gold.setText(aoyunInfo.getNum1());
                holder_aoyun.silver.setText(aoyunInfo.getNum2());
                holder_aoyun.copper.setText(aoyunInfo.getNum3());
            }

            // The listener reads aoyunInfo when tapped, not when bound. A later setAoyunInfo
            // therefore changes where the card leads without a re-bind. The channel type is passed
            // along with the link.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aoyunInfo != null) {
                        ClickLog.report("153", "");
                        String keyword;
                        keyword = aoyunInfo.getUrl();
                        NewsJumpUtils.openWebPage(context,
                                channelInfo.getType(), keyword, "olympic");
                    }
                }
            });
            retView = convertView;
        } else if (type == 9) {
            if (convertView == null) {
                holder_breakfast = new BreakfastHolder();
                convertView = LayoutInflater.from(context).inflate(
                        com.cyralin.eastnews.R.layout.item_news_breakfast, parent, false);
                holder_breakfast.date = (TextView) convertView
                        .findViewById(R.id.tv_date);
                holder_breakfast.title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder_breakfast.name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder_breakfast.current = (TextView) convertView
                        .findViewById(R.id.tv_current);
                holder_breakfast.total = (TextView) convertView
                        .findViewById(R.id.tv_total);
                holder_breakfast.playButton = (ImageView) convertView
                        .findViewById(R.id.iv_start);
                holder_breakfast.line = convertView
                        .findViewById(R.id.line);
                holder_breakfast.seekBar = (SeekBar) convertView
                        .findViewById(R.id.seekbar);
                convertView.setTag(holder_breakfast);
            } else {
                holder_breakfast = (BreakfastHolder) convertView.getTag();
            }

            // A null entity returns the created or recycled card before theming and binding, so it
            // keeps its previous colors and text.
            if (entity == null) {
                return convertView;
            }


            // Colors and seek-bar drawables are reapplied on every bind, because a recycled card
            // may have been themed in the other mode.
            if (BaseApplication.isNightMode) {
                convertView
                        .setBackgroundResource(R.drawable.night_listview_item_backgroud);
                holder_breakfast.date.setTextColor(context.getResources().getColor(
                        R.color.color_6));
                holder_breakfast.name.setTextColor(context.getResources().getColor(
                        R.color.color_6));
                holder_breakfast.title.setTextColor(context.getResources().getColor(
                        R.color.color_3));
                holder_breakfast.current.setTextColor(context
                        .getResources().getColor(R.color.color_3));
                holder_breakfast.total.setTextColor(context.getResources()
                        .getColor(R.color.color_3));
                holder_breakfast.line
                        .setBackgroundResource(R.drawable.night_line_backgroud);
                holder_breakfast.seekBar.setProgressDrawable(context
                        .getResources().getDrawable(R.drawable.news_breakfast_seek_progress_night));
                holder_breakfast.seekBar
                        .setThumb(context
                                .getResources()
                                .getDrawable(R.drawable.news_breakfast_seek_thumb_night));
            } else {
                convertView
                        .setBackgroundResource(R.drawable.listview_item_backgroud_day);
                holder_breakfast.date.setTextColor(context.getResources().getColor(
                        R.color.color_1));
                holder_breakfast.name.setTextColor(context.getResources().getColor(
                        R.color.color_1));
                holder_breakfast.title.setTextColor(context.getResources().getColor(
                        R.color.color_4));
                holder_breakfast.current.setTextColor(context
                        .getResources().getColor(R.color.color_4));
                holder_breakfast.total.setTextColor(context.getResources()
                        .getColor(R.color.color_4));
                holder_breakfast.line
                        .setBackgroundResource(R.drawable.line_backgroud);
                holder_breakfast.seekBar.setProgressDrawable(context
                        .getResources().getDrawable(R.drawable.news_breakfast_seek_progress));
                holder_breakfast.seekBar.setThumb(context.getResources()
                        .getDrawable(R.drawable.news_breakfast_seek_thumb));
            }

            // These two checks return before the title, date, play button and seek bar are bound.
            // The card then keeps whatever a previous bind left, or the layout defaults.
            if (!(entity.getOtherObject() instanceof NewsBreakfastInfo)) {
                return convertView;
            }
            NewsBreakfastInfo breakfastInfo = (NewsBreakfastInfo) entity.getOtherObject();
            if (breakfastInfo.getData() == null || breakfastInfo.getData().size() <= 0) {
                return convertView;
            }

            // The icon follows the shared player's current state, so a card re-bound during
            // playback shows the stop icon.
            setBreakfastPlayIcon(holder_breakfast.playButton);

            // The progress views are filled from the player's current position before the card's
            // own data is applied.
            if (NewsBreakfastPlayer.getInstance(context) != null) {
                updateBreakfastProgress(holder_breakfast, NewsBreakfastPlayer.getInstance(context).getCurrentPosition(), NewsBreakfastPlayer.getInstance(context).getDuration());
            }

            // Only the first item of the breakfast data is shown. The name line is the app name, a
            // space, then that item's name.
            String topic = breakfastInfo.getData().get(0).getTitle();
            String name = context.getResources().getString(com.cyralin.eastnews.R.string.app_name) + " " + breakfastInfo.getData().get(0).getName();
            holder_breakfast.title.setText(topic);
            holder_breakfast.name.setText(name);

            // The player keeps this name, and updateBreakfastProgress reads it back on each
            // progress callback, so the name line stays in sync with the player.
            NewsBreakfastPlayer.getInstance(context).setTitle(name);

            long life = 0;

            // getLongX is read as a length in seconds. An unparsable value logs the stack trace
            // and leaves 0, which shows as a zero duration.
            try {
                life = Long.parseLong(breakfastInfo.getData().get(0).getLongX());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String date = breakfastInfo.getData().get(0).getDay();

            // The day string is reformatted from "yyyy-MM-dd" to "MM/dd". The styled span is
            // applied only when the result is exactly five characters.
            String betterDate = TimeUtils.formatDate(date, "yyyy-MM-dd", "MM/dd");

            if (!TextUtils.isEmpty(betterDate) && betterDate.length() == 5) {
                SpannableString spanDate = new SpannableString(betterDate);
                if (BaseApplication.isNightMode) {
                    // The span covers index 2 to 3 of "MM/dd", which is the slash alone, so only
                    // the separator takes the blue (night) or red (day) style.
                    spanDate.setSpan(new TextAppearanceSpan(context, R.style.main_blue_night), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spanDate.setSpan(new TextAppearanceSpan(context, R.style.main_red_day), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder_breakfast.date.setText(spanDate);
            }
            // Seconds are multiplied by 1000 for formatDuration. For example, "180" becomes 180000
            // ms. This replaces the total written by updateBreakfastProgress above, until the next
            // progress callback writes it again.
            holder_breakfast.total.setText(TimeFormatter.formatDuration(life * 1000));

            // Final copy so the anonymous listeners below can reach this card's views.
            final BreakfastHolder breakfast = holder_breakfast;

            holder_breakfast.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button cycles through three states. With no media player yet, it asks
                    // checkNetworkAndConfirm and prepares only on approval. If playing, it pauses.
                    // Otherwise it resumes.
                    if (NewsBreakfastPlayer.getInstance(context).getMediaPlayer() == null) {
                        if (NewsBreakfastPlayer.getInstance(context).checkNetworkAndConfirm(context)) {
                            NewsBreakfastPlayer.getInstance(context).prepare();
                        }
                    } else if (NewsBreakfastPlayer.getInstance(context).isPlaying()) {
                        NewsBreakfastPlayer.getInstance(context).pause();
                    } else {
                        NewsBreakfastPlayer.getInstance(context).play();
                    }

                    // The click is logged whatever the outcome, including when the network
                    // confirmation declines.
                    ClickLog.report("165", "");

                    // The icon is refreshed right after the state change, using the player's
                    // isPlaying at that moment.
                    setBreakfastPlayIcon(breakfast.playButton);
                }
            });

            holder_breakfast.seekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            // Only user drags while playing move playback. The bar's 0 to 100
                            // percent maps onto the duration: for example, progress 40 of a 200000
                            // ms clip seeks to 80000 ms. Changes made by setProgress in
                            // updateBreakfastProgress arrive with fromUser false and are ignored.
                            if (NewsBreakfastPlayer.getInstance(context).isPlaying() && fromUser) {
                                NewsBreakfastPlayer.getInstance(context).seekTo(NewsBreakfastPlayer.getInstance(context).getDuration() * progress / 100);
                            }
                        }
                    });

            // The player gets the URL of the first data item and a progress listener that keeps
            // this card's times, bar and icon up to date.
            NewsBreakfastPlayer.getInstance(context).setUrl(breakfastInfo.getData().get(0).getUrl());
            NewsBreakfastPlayer.getInstance(context).addListener(new NewsBreakfastPlayer.ProgressListener() {

                @Override
                public void onProgress(int position, int duration) {
                    // Each callback recomputes the percentage and the bar's visibility, then
                    // resyncs the play icon in case playback started or stopped elsewhere.
                    updateBreakfastProgress(breakfast, position, duration);
                    setBreakfastPlayIcon(breakfast.playButton);
                }
            });

            retView = convertView;
        } else if (type == 10) {

            // The hot-word card holds a grid plus two spacer views. Spacer and grid colors follow
            // the night flag on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_news_hotword, parent, false);
                holder_hotword = new HotWordHolder();
                holder_hotword.gridView = (OtherGridView) convertView.findViewById(R.id.gridView);
                holder_hotword.space1 = convertView.findViewById(R.id.view_space1);
                holder_hotword.space2 = convertView.findViewById(R.id.view_space2);
                convertView.setTag(holder_hotword);
            } else {
                holder_hotword = (HotWordHolder) convertView.getTag();
            }

            if (BaseApplication.isNightMode) {
                convertView.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                holder_hotword.gridView.setBackgroundColor(AppUtils.getColor(R.color.common_line_night));
                holder_hotword.space1.setBackgroundColor(AppUtils.getColor(R.color.video_item_gap_night));
                holder_hotword.space2.setBackgroundColor(AppUtils.getColor(R.color.video_item_gap_night));
            } else {
                convertView.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                holder_hotword.gridView.setBackgroundColor(AppUtils.getColor(R.color.common_line_day));
                holder_hotword.space1.setBackgroundColor(AppUtils.getColor(R.color.video_item_gap_day));
                holder_hotword.space2.setBackgroundColor(AppUtils.getColor(R.color.video_item_gap_day));
            }

            // Without a HotKeyword payload the themed card is returned without a grid adapter. A
            // recycled card keeps the adapter it had.
            if (!(entity.getOtherObject() instanceof HotKeyword)) {
                return convertView;
            }
            HotKeyword hotWords = (HotKeyword) entity.getOtherObject();
            // A new HotWordsAdapter is built from getRet on each bind, so the grid always reflects
            // this row's words.
            HotWordsAdapter adapter = new HotWordsAdapter(context, hotWords.getRet());
            adapter.setListener(new ItemClickListener() {
                @Override
                public void onClick(View v, Object data) {
                    // 跳转至热词搜索页
                    Intent intent = new Intent(context, HotWordSearchActivity.class);
                    // The tapped word goes through toString as "key". The fixed "from" 5 and
                    // "type" 0 extras are passed to HotWordSearchActivity unchanged.
                    Bundle extras = new Bundle();
                    extras.putString("key", data.toString());
                    extras.putInt("from", 5);
                    extras.putInt("type", 0);
                    intent.putExtras(extras);
                    context.startActivity(intent);
                }
            });
            holder_hotword.gridView.setAdapter(adapter);
        }
        // the remaining types reuse the recycled view
        retView = convertView;
        // Big-picture row: one lbimg image above the title, with an optional ad logo and a
        // picture-count badge.
        if (type == 3) {
            if (retView == null) {
                // Views are looked up only when inflating. Recycled rows reuse the TopNewsHolder
                // stored in the tag.
                retView = LayoutInflater.from(this.context).inflate(
                        R.layout.item_news_topnews, parent, false);
                holder_top = new TopNewsHolder();
                holder_top.itemLayout = (LinearLayout) retView.findViewById(R.id.ll_item);
                holder_top.timeLayout = (LinearLayout) retView.findViewById(R.id.ll_time);
                holder_top.title = (TextView) retView.findViewById(R.id.txt_toptitle);
                holder_top.image = (ImageView) retView.findViewById(R.id.img_topnews);
                holder_top.source = (TextView) retView.findViewById(R.id.tv_source);
                holder_top.time = (TextView) retView.findViewById(R.id.tv_time);
                holder_top.line = retView.findViewById(R.id.line);
                holder_top.closeButton = (ImageView) retView.findViewById(R.id.iv_close);
                holder_top.adLogo = (ImageView) retView.findViewById(R.id.iv_adlogo);
                holder_top.imageNumber = (TextView) retView.findViewById(R.id.tv_image_number);
                retView.setTag(holder_top);
            } else {
                holder_top = (TopNewsHolder) retView.getTag();
            }

            // The stored size is in dp and is converted to pixels, so COMPLEX_UNIT_PX is the right
            // unit here. A missing preference falls back to AppUtils.TEXT_SIZE_MIDDLE.
            int textSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);

            holder_top.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DensityUtils.dip2px(context, textSize));
            if (entity != null) {
                // For ads the close button is hidden, the logo is drawn by the AdTag, and exposure
                // is reported against the item layout. Non-ads hide the logo and restore the close
                // button, which a recycled ad row may have hidden.
                AdTag ad = entity.getAdTag();
                if (ad != null) {
                    holder_top.closeButton.setVisibility(View.GONE);
                    ad.showAdLogo(this.context, holder_top.adLogo);
                    ad.onExposure(holder_top.itemLayout);
                } else {
                    holder_top.adLogo.setVisibility(View.GONE);
                    holder_top.closeButton.setVisibility(View.VISIBLE);
                }
                final String src;
                holder_top.title.setText(entity.getTopic());
                // Only the first lbimg entry is used. With no lbimg the source is null and no
                // image load is started, so a recycled row's ImageView is not reloaded.
                if (entity.getLbimg() != null && entity.getLbimg().size() != 0) {
                    src = entity.getLbimg().get(0).getSrc();
                } else {
                    src = null;
                }
                // Read news gets the "visited" color; see setTopicColor for the URL lookup.
                setTopicColor(holder_top.title, entity);
                if (BaseApplication.isNightMode) {
                    holder_top.itemLayout
                            .setBackgroundResource(R.drawable.night_listview_item_backgroud);
                    holder_top.source.setTextColor(context.getResources().getColor(
                            R.color.night_source));
                    holder_top.time.setTextColor(context.getResources().getColor(
                            R.color.night_source));
                    holder_top.line
                            .setBackgroundResource(R.drawable.night_line_backgroud);
                    holder_top.closeButton.setImageResource(R.drawable.news_close_night);
                    if (!TextUtils.isEmpty(src)) {
                        ViewHelper.setAlpha(holder_top.image, 0.7f);//夜间默认图设置透明度
                        ImageLoader.displayImage(context, holder_top.image,
                                src, R.drawable.mo_top_news_night);
                    }
                } else {
                    holder_top.itemLayout
                            .setBackgroundResource(R.drawable.listview_item_backgroud_day);
                    holder_top.source.setTextColor(context.getResources().getColor(
                            R.color.day_source));
                    holder_top.time.setTextColor(context.getResources().getColor(
                            R.color.day_source));
                    holder_top.line.setBackgroundResource(R.drawable.line_backgroud);
                    holder_top.closeButton.setImageResource(R.drawable.news_close_day);
                    if (!TextUtils.isEmpty(src)) {
                        ViewHelper.setAlpha(holder_top.image, 1.0f);
                        ImageLoader.displayImage(context, holder_top.image, src,
                                R.drawable.mo_top_news);
                    }
                }
                holder_top.source.setText(entity.getSource());
                // Either shows the relative time or, when the entity has tags, replaces the time
                // with tag labels.
                updateTimeAndTags(entity, holder_top.timeLayout, holder_top.time);
                // New listeners capture the current position on every bind, so a recycled view
                // never keeps the previous row's position.
                retView.setOnClickListener(new NewsItemClickListener(position));
                holder_top.closeButton.setOnClickListener(new ItemActionClickListener(position));
                // The badge gets a rounded translucent black background from ShapeUtils and is
                // shown only for gallery entries (istuji 1). For example, 5 pictures reads "5图".
                GradientDrawable drawable = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153);
                ShapeUtils.setBackground(holder_top.imageNumber, drawable);
                if (1 == entity.getIstuji()) {
                    holder_top.imageNumber.setVisibility(View.VISIBLE);
                    holder_top.imageNumber.setText(entity.getPicnums() + "图");
                } else {
                    holder_top.imageNumber.setVisibility(View.GONE);
                }
            }

        } else if (type == 4) {
            // Full-width ad picture. The image is sized only when the view is inflated, from the
            // entity at that moment; recycled type 4 views keep the size computed for their first
            // entity.
            if (retView == null) {
                retView = LayoutInflater.from(this.context).inflate(
                        R.layout.item_news_topnews, parent, false);
                holder_top = new TopNewsHolder();
                holder_top.itemLayout = (LinearLayout) retView.findViewById(R.id.ll_item);
                holder_top.timeLayout = (LinearLayout) retView.findViewById(R.id.ll_time);
                holder_top.title = (TextView) retView.findViewById(R.id.txt_toptitle);
                holder_top.image = (ImageView) retView.findViewById(R.id.img_topnews);
                holder_top.source = (TextView) retView.findViewById(R.id.tv_source);
                holder_top.time = (TextView) retView.findViewById(R.id.tv_time);
                holder_top.line = retView.findViewById(R.id.line);
                holder_top.closeButton = (ImageView) retView.findViewById(R.id.iv_close);
                holder_top.adLogo = (ImageView) retView.findViewById(R.id.iv_adlogo);
                holder_top.imageNumber = (TextView) retView.findViewById(R.id.tv_image_number);

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                float scaledDensity = displayMetrics.density;

                // Raw window width in pixels. The image takes the width minus 30 dp of horizontal
                // spacing.
                int width = context.getWindowManager().getDefaultDisplay().getWidth();

                List<Image> lbimg = entity.getLbimg();
                float ratio = 0.5f;
                if (lbimg != null && lbimg.size() > 0) {
                    Image image = lbimg.get(0);
                    float imgheight = image.getImgheight();
                    float imgwidth = image.getImgwidth();
                    // The aspect ratio is height over width from the first lbimg entry, for
                    // example 400/800 = 0.5. A missing image or a non-positive dimension keeps the
                    // 0.5 default.
                    if (imgheight > 0 && imgwidth > 0) {
                        ratio = imgheight / imgwidth;
                    }
                }

                ViewGroup.LayoutParams params = holder_top.image
                        .getLayoutParams();
                // For example, a 1080 px window at density 3 gives 1080 - 90 = 990 px wide, and
                // with ratio 0.5 the height is 495 px.
                params.width = (width - (int) (30 * scaledDensity)) * 1;
                params.height = (int) (ratio * params.width);
                holder_top.image.setLayoutParams(params);

                retView.setTag(holder_top);
            } else {
                holder_top = (TopNewsHolder) retView.getTag();
            }
            int textSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);

            holder_top.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DensityUtils.dip2px(context, textSize));
            if (entity != null) {
                AdTag ad = entity.getAdTag();
                if (ad != null) {
                    holder_top.closeButton.setVisibility(View.GONE);
                    ad.showAdLogo(this.context, holder_top.adLogo);
                    // Unlike layout 3, exposure is reported against the whole row view rather than
                    // the inner item layout.
                    ad.onExposure(retView);
                } else {
                    holder_top.adLogo.setVisibility(View.GONE);
                    holder_top.closeButton.setVisibility(View.VISIBLE);
                }
                final String src;
                holder_top.title.setText(entity.getTopic());
                if (entity.getLbimg() != null && entity.getLbimg().size() != 0) {
                    src = entity.getLbimg().get(0).getSrc();
                } else {
                    src = null;
                }
                setTopicColor(holder_top.title, entity);
                if (BaseApplication.isNightMode) {
                    holder_top.itemLayout
                            .setBackgroundResource(R.drawable.night_listview_item_backgroud);
                    holder_top.source.setTextColor(context.getResources().getColor(
                            R.color.night_source));
                    holder_top.time.setTextColor(context.getResources().getColor(
                            R.color.night_source));
                    holder_top.line
                            .setBackgroundResource(R.drawable.night_line_backgroud);
                    holder_top.closeButton.setImageResource(R.drawable.news_close_night);
                    if (!TextUtils.isEmpty(src)) {
                        ViewHelper.setAlpha(holder_top.image, 0.7f);//夜间默认图设置透明度
                        ImageLoader.displayImage(context, holder_top.image,
                                src, R.drawable.mo_top_news_night);
                    }
                } else {
                    holder_top.itemLayout
                            .setBackgroundResource(R.drawable.listview_item_backgroud_day);
                    holder_top.source.setTextColor(context.getResources().getColor(
                            R.color.day_source));
                    holder_top.time.setTextColor(context.getResources().getColor(
                            R.color.day_source));
                    holder_top.line.setBackgroundResource(R.drawable.line_backgroud);
                    holder_top.closeButton.setImageResource(R.drawable.news_close_day);
                    if (!TextUtils.isEmpty(src)) {
                        ViewHelper.setAlpha(holder_top.image, 1.0f);
                        ImageLoader.displayImage(context, holder_top.image, src,
                                R.drawable.mo_top_news);
                    }
                }
                holder_top.source.setText(entity.getSource());
                updateTimeAndTags(entity, holder_top.timeLayout, holder_top.time);
                retView.setOnClickListener(new NewsItemClickListener(position));
                holder_top.closeButton.setOnClickListener(new ItemActionClickListener(position));

            }

        } else if (type == 0) {
            // Text-only row, used for plain text news and for most rows in image mode. It also
            // shows comment and read counts and a gallery label.
            if (retView == null) {
                retView = LayoutInflater.from(context).inflate(
                        R.layout.layout_topnews_item_noimg, parent, false);
                noImgHolder = new NoImgHolder();
                noImgHolder.itemLayout = (LinearLayout) retView.findViewById(R.id.ll_item1);
                noImgHolder.timeLayout = (LinearLayout) retView.findViewById(R.id.ll_time);
                noImgHolder.sourceLayout = (LinearLayout) retView.findViewById(R.id.ll_source);
                noImgHolder.topic = (TextView) retView.findViewById(R.id.tv_topic);
                noImgHolder.source = (TextView) retView.findViewById(R.id.tv_source);
                noImgHolder.time = (TextView) retView.findViewById(R.id.tv_time);
                noImgHolder.comment = (TextView) retView
                        .findViewById(R.id.tv_comment);
                noImgHolder.read = (TextView) retView
                        .findViewById(R.id.tv_read);
                noImgHolder.line = retView.findViewById(R.id.line);
                noImgHolder.closeButton = (ImageView) retView.findViewById(R.id.iv_close);
                noImgHolder.istujiLabel = (TextView) retView.findViewById(R.id.tv_istuji);
                retView.setTag(noImgHolder);
            } else {
                noImgHolder = (NoImgHolder) retView.getTag();
            }
            if (BaseApplication.isNightMode) {
                noImgHolder.itemLayout
                        .setBackgroundResource(R.drawable.night_listview_item_backgroud);
                noImgHolder.source.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                noImgHolder.read.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                noImgHolder.comment.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                noImgHolder.istujiLabel.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                noImgHolder.time.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                noImgHolder.line
                        .setBackgroundResource(R.drawable.night_line_backgroud);
                noImgHolder.closeButton.setImageResource(R.drawable.news_close_night);
            } else {
                noImgHolder.itemLayout
                        .setBackgroundResource(R.drawable.listview_item_backgroud_day);
                noImgHolder.source.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                noImgHolder.read.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                noImgHolder.comment.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                noImgHolder.istujiLabel.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                noImgHolder.time.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                noImgHolder.line.setBackgroundResource(R.drawable.line_backgroud);
                noImgHolder.closeButton.setImageResource(R.drawable.news_close_day);
            }
            // Unlike layout 3, this branch has no null check on entity and relies on
            // getItemViewType having found a non-null entity.
            setTopicColor(noImgHolder.topic, entity);
            int textSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);
            noImgHolder.topic.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DensityUtils.dip2px(context,
                            textSize));
            noImgHolder.topic.setText(entity.getTopic());
            noImgHolder.source.setText(entity.getSource());
            updateTimeAndTags(entity, noImgHolder.timeLayout, noImgHolder.time);
            // The "Hidden" variant removes an unshown read count with GONE instead of INVISIBLE,
            // so the count takes no space in this layout.
            updateCommentAndReadHidden(entity, noImgHolder.comment, noImgHolder.read);
            if (1 == entity.getIstuji()) {
                noImgHolder.istujiLabel.setVisibility(View.VISIBLE);
                noImgHolder.istujiLabel.setText(entity.getPicnums() + "图");
            } else {
                noImgHolder.istujiLabel.setVisibility(View.GONE);
            }
            // The row is forced visible, which matters if a recycled view was hidden elsewhere.
            retView.setVisibility(View.VISIBLE);
            retView.setOnClickListener(new NewsItemClickListener(position));
            noImgHolder.closeButton.setOnClickListener(new ItemActionClickListener(position));

        } else if (type == 2) {
            // Three-thumbnail row. On inflation, the three slots are sized to equal thirds of the
            // width with a 5:7 height-to-width ratio.
            if (retView == null) {
                retView = LayoutInflater.from(this.context).inflate(
                        R.layout.layout_topnews3_item, parent, false);
                holder_bottom = new Topnews3Holder();
                holder_bottom.itemLayout = (LinearLayout) retView.findViewById(R.id.ll_item);
                holder_bottom.topic = (TextView) retView.findViewById(R.id.tv_topic);
                holder_bottom.source = (TextView) retView.findViewById(R.id.tv_source);
                holder_bottom.time = (TextView) retView.findViewById(R.id.tv_time);
                holder_bottom.timeLayout = (LinearLayout) retView.findViewById(R.id.ll_time);
                holder_bottom.comment = (TextView) retView
                        .findViewById(R.id.tv_comment);
                holder_bottom.read = (TextView) retView
                        .findViewById(R.id.tv_read);
                holder_bottom.image1 = (ImageView) retView.findViewById(R.id.iv1);
                holder_bottom.image2 = (ImageView) retView.findViewById(R.id.iv2);
                holder_bottom.image3 = (ImageView) retView.findViewById(R.id.iv3);
                holder_bottom.closeButton = (ImageView) retView.findViewById(R.id.iv_close);
                holder_bottom.imagesLayout = (RelativeLayout) retView.findViewById(R.id.rl_iv_three);
                holder_bottom.imageNumber = (TextView) retView.findViewById(R.id.tv_image_news_number);

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                float scaledDensity = displayMetrics.density;

                int width = context.getWindowManager().getDefaultDisplay().getWidth();

                ViewGroup.LayoutParams params = holder_bottom.image1
                        .getLayoutParams();
                // For example, a 1080 px window at density 3: 33 dp = 99 px, (1080 - 99) / 3 = 327
                // px wide, and 327 * 5 / 7 = 233 px high.
                params.width = (width - (int) (33.0 * scaledDensity)) * 1 / 3;
                params.height = (params.width) * 5 / 7;
                holder_bottom.image1.setLayoutParams(params);

                ViewGroup.LayoutParams params1 = holder_bottom.image2
                        .getLayoutParams();
                params1.width = (width - (int) (33.0 * scaledDensity)) * 1 / 3;
                params1.height = (params1.width) * 5 / 7;
                holder_bottom.image2.setLayoutParams(params1);

                // The third slot is sized through imagesLayout, the RelativeLayout holding it,
                // rather than through image3 directly.
                ViewGroup.LayoutParams params2 = holder_bottom.imagesLayout.getLayoutParams();
                params2.width = (width - (int) (33.0 * scaledDensity)) * 1 / 3;
                params2.height = (params2.width) * 5 / 7;
                holder_bottom.imagesLayout.setLayoutParams(params2);

                holder_bottom.line = retView.findViewById(R.id.line);
                retView.setTag(holder_bottom);
            } else {
                holder_bottom = (Topnews3Holder) retView.getTag();
            }
            // Counts are set first, and the ad block below then hides them. Doing it in the other
            // order would let an ad row show its counts.
            updateCommentAndRead(entity, holder_bottom.comment, holder_bottom.read);
            AdTag ad = entity.getAdTag();
            // Ads hide the close button and the comment count (GONE), and blank the read count
            // (INVISIBLE). Non-ads only restore the close button; their counts come from
            // updateCommentAndRead above.
            if (ad != null) {
                holder_bottom.closeButton.setVisibility(View.GONE);
                holder_bottom.comment.setVisibility(View.GONE);
                holder_bottom.read.setVisibility(View.INVISIBLE);
                ad.onExposure(retView);
            } else {
                holder_bottom.closeButton.setVisibility(View.VISIBLE);
            }
            if (BaseApplication.isNightMode) {
                holder_bottom.itemLayout
                        .setBackgroundResource(R.drawable.night_listview_item_backgroud);
                holder_bottom.source.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                holder_bottom.read.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                holder_bottom.comment.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                holder_bottom.time.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                holder_bottom.line
                        .setBackgroundResource(R.drawable.night_line_backgroud);
                holder_bottom.closeButton.setImageResource(R.drawable.news_close_night);
            } else {
                holder_bottom.itemLayout
                        .setBackgroundResource(R.drawable.listview_item_backgroud_day);
                holder_bottom.source.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                holder_bottom.read.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                holder_bottom.comment.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                holder_bottom.time.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                holder_bottom.line.setBackgroundResource(R.drawable.line_backgroud);
                holder_bottom.closeButton.setImageResource(R.drawable.news_close_day);
            }
            setTopicColor(holder_bottom.topic, entity);
            // All three slots are made visible again on each bind.
            holder_bottom.image1.setVisibility(View.VISIBLE);
            holder_bottom.image2.setVisibility(View.VISIBLE);
            holder_bottom.image3.setVisibility(View.VISIBLE);
            int textSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);
            holder_bottom.topic.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DensityUtils.dip2px(context,
                            textSize));
            holder_bottom.topic.setText(entity.getTopic());
            holder_bottom.source.setText(entity.getSource());
            updateTimeAndTags(entity, holder_bottom.timeLayout, holder_bottom.time);
            // getItemViewType only returns 2 for three or more thumbnails, so this check passes
            // for rows classified with the current data. Only the first three thumbnails are
            // drawn.
            if (entity.getMiniimg().size() >= 3) {
                if (BaseApplication.isNightMode) {
                    ViewHelper.setAlpha(holder_bottom.image1, 0.7f);//夜间默认图设置透明度
                    ViewHelper.setAlpha(holder_bottom.image2, 0.7f);
                    ViewHelper.setAlpha(holder_bottom.image3, 0.7f);
                    ImageLoader.displayImage(context,
                            holder_bottom.image1, entity.getMiniimg().get(0)
                                    .getSrc(), R.drawable.detail_backgroud_night);
                    ImageLoader.displayImage(context,
                            holder_bottom.image2, entity.getMiniimg().get(1)
                                    .getSrc(), R.drawable.detail_backgroud_night);
                    ImageLoader.displayImage(context,
                            holder_bottom.image3, entity.getMiniimg().get(2)
                                    .getSrc(), R.drawable.detail_backgroud_night);
                } else {
                    ViewHelper.setAlpha(holder_bottom.image1, 1.0f);
                    ViewHelper.setAlpha(holder_bottom.image2, 1.0f);
                    ViewHelper.setAlpha(holder_bottom.image3, 1.0f);
                    ImageLoader.displayImage(context,
                            holder_bottom.image1, entity.getMiniimg().get(0)
                                    .getSrc(), R.drawable.detail_backgroud);
                    ImageLoader.displayImage(context, holder_bottom.image2, entity.getMiniimg()
                            .get(1).getSrc(), R.drawable.detail_backgroud);
                    ImageLoader.displayImage(context, holder_bottom.image3, entity.getMiniimg()
                            .get(2).getSrc(), R.drawable.detail_backgroud);
                }
            }
            retView.setVisibility(View.VISIBLE);
            retView.setOnClickListener(new NewsItemClickListener(position));
            holder_bottom.closeButton.setOnClickListener(new ItemActionClickListener(position));
            GradientDrawable drawable = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153);
            ShapeUtils.setBackground(holder_bottom.imageNumber, drawable);
            if (1 == entity.getIstuji()) {
                holder_bottom.imageNumber.setVisibility(View.VISIBLE);
                holder_bottom.imageNumber.setText(entity.getPicnums() + "图");
            } else {

                holder_bottom.imageNumber.setVisibility(View.GONE);
            }
        } else if (type == 6) {
            // The divider is rebuilt from scratch on every call and ignores convertView. It shows
            // when this channel was last refreshed, in blue, centered in a 35 dp high row.
            TextView textView = new TextView(context);
            // The last refresh time is stored per channel type. 0 is passed when the channel was
            // never refreshed, and AppUtils.getRelativeTime decides what that reads as.
            String result = "<font color=#2A90D7>" + AppUtils.getRelativeTime(PreferenceUtils.getLong(
                    context.getApplicationContext(), "channel_refresh_time"
                            + channelInfo.getType(), 0L)) + "</font>";
            // The new LinearLayout becomes the returned row, replacing whatever convertView held.
            LinearLayout linearLayout = new LinearLayout(context);
            retView = linearLayout;
            if (BaseApplication.isNightMode) {
                linearLayout.setBackgroundResource(R.color.beauty_item_bg_night);
            } else {
                // 天亮模式
                linearLayout.setBackgroundResource(R.color.divider_click_refresh_bg);
            }
            textView.setText(Html.fromHtml(result));
            textView.setGravity(Gravity.CENTER);
            // 35 dp is turned into pixels with the app-wide density, and the text width wraps its
            // content.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int) (35 * BaseApplication.density));
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(textView, params);
            // The same listener instance is used for every divider, and it may be null.
            retView.setOnClickListener(dividerClickListener);
        } else if (type == 1) {
            // Single-thumbnail row, with the picture beside the title. The source/time/count line
            // is filled twice, as a top copy and a bottom copy, and only one copy is shown
            // depending on how many lines the title wraps to.
            if (retView == null) {
                retView = LayoutInflater.from(this.context).inflate(
                        R.layout.layout_topnews_item, parent, false);
                doubleHolder = new TopNewsDoubleHolder();
                doubleHolder.itemLayout = (LinearLayout) retView.findViewById(R.id.ll_item1);
                doubleHolder.timeLayout = (LinearLayout) retView.findViewById(R.id.ll_time);
                doubleHolder.timeLayout1 = (LinearLayout) retView.findViewById(R.id.ll_time1);
                doubleHolder.topLayout = (LinearLayout) retView.findViewById(R.id.ll_top);
                doubleHolder.bottomLayout = (LinearLayout) retView.findViewById(R.id.ll_bottom);
                doubleHolder.sourceLayout = (LinearLayout) retView.findViewById(R.id.ll_source);
                doubleHolder.sourceLayout1 = (LinearLayout) retView.findViewById(R.id.ll_source1);
                doubleHolder.topic = (TextView) retView.findViewById(R.id.tv_topic);
                doubleHolder.source = (TextView) retView.findViewById(R.id.tv_source);
                doubleHolder.source1 = (TextView) retView.findViewById(R.id.tv_source1);
                doubleHolder.time = (TextView) retView.findViewById(R.id.tv_time);
                doubleHolder.time1 = (TextView) retView.findViewById(R.id.tv_time1);
                doubleHolder.comment = (TextView) retView.findViewById(R.id.tv_comment);
                doubleHolder.comment1 = (TextView) retView.findViewById(R.id.tv_comment1);
                doubleHolder.read = (TextView) retView.findViewById(R.id.tv_read);
                doubleHolder.read1 = (TextView) retView.findViewById(R.id.tv_read1);
                doubleHolder.image = (ImageView) retView.findViewById(R.id.iv);
                doubleHolder.line = retView.findViewById(R.id.line);
                doubleHolder.closeButton = (ImageView) retView.findViewById(R.id.iv_close);
                doubleHolder.closeButton1 = (ImageView) retView.findViewById(R.id.iv_close1);
                doubleHolder.imageNumber = (TextView) retView.findViewById(R.id.tv_image_number);
                retView.setTag(doubleHolder);
            } else {
                doubleHolder = (TopNewsDoubleHolder) retView.getTag();
            }
            if (BaseApplication.isNightMode) {
                doubleHolder.itemLayout
                        .setBackgroundResource(R.drawable.night_listview_item_backgroud);
            } else {
                doubleHolder.itemLayout
                        .setBackgroundResource(R.drawable.listview_item_backgroud_day);
            }
            if (BaseApplication.isNightMode) {
                doubleHolder.source.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                doubleHolder.source1.setTextColor(context.getResources()
                        .getColor(R.color.night_source));
                doubleHolder.read.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                doubleHolder.read1.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                doubleHolder.comment
                        .setTextColor(context.getResources().getColor(
                                R.color.night_source));
                doubleHolder.comment1.setTextColor(context.getResources()
                        .getColor(R.color.night_source));
                doubleHolder.time.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                doubleHolder.time1.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                doubleHolder.line
                        .setBackgroundResource(R.drawable.night_line_backgroud);
                doubleHolder.closeButton.setImageResource(R.drawable.news_close_night);
                doubleHolder.closeButton1.setImageResource(R.drawable.news_close_night);
            } else {
                doubleHolder.source.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                doubleHolder.source1.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                doubleHolder.read.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                doubleHolder.read1.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                doubleHolder.comment.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                doubleHolder.comment1.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                doubleHolder.time.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                doubleHolder.time1.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                doubleHolder.line.setBackgroundResource(R.drawable.line_backgroud);
                doubleHolder.closeButton.setImageResource(R.drawable.news_close_day);
                doubleHolder.closeButton1.setImageResource(R.drawable.news_close_day);
            }
            // Both copies of comment and read counts are filled together, so whichever copy stays
            // visible is up to date.
            updateDualCommentAndRead(entity, doubleHolder.comment, doubleHolder.read, doubleHolder.comment1, doubleHolder.read1);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float scaledDensity = displayMetrics.density;
            int width = context.getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = doubleHolder.image
                    .getLayoutParams();
            // The picture takes 57 of 167 parts of the width left after 41 dp. For example, 1080
            // px at density 3 gives (1080 - 123) * 57 / 167 = 326 px wide and 326 * 5 / 7 = 232 px
            // high.
            params.width = (width - (int) (41 * scaledDensity)) * 57 / 167;
            params.height = (params.width) * 5 / 7;
            doubleHolder.image.setLayoutParams(params);
            doubleHolder.topic.setText(entity.getTopic());
            int size = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);
            doubleHolder.topic.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DensityUtils.dip2px(context, size));
            // The title gets the remaining 110 of 167 parts, for example 957 * 110 / 167 = 630 px.
            // The title is measured at that width with the text and size already set, so
            // getLineCount reflects the final wrap.
            int textWidth = (width - (int) (41 * scaledDensity)) * 110 / 167;
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            doubleHolder.topic.measure(widthMeasureSpec, heightMeasureSpec);
            // Fewer than three lines: the top line is shown with a 40 px top margin, and the
            // bottom line is collapsed to height 0 and made invisible. Three or more lines: the
            // reverse, with a 10 px margin, and the title capped at 3 lines.
            if (doubleHolder.topic.getLineCount() < 3) {
                RelativeLayout.LayoutParams paramsTop = (RelativeLayout.LayoutParams) doubleHolder.topLayout
                        .getLayoutParams();
                paramsTop.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                paramsTop.setMargins(0, 40, 0, 0);
                doubleHolder.topLayout.setLayoutParams(paramsTop);
                doubleHolder.topLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) doubleHolder.bottomLayout
                        .getLayoutParams();
                paramsBottom.height = 0;
                paramsBottom.setMargins(0, 0, 0, 0);
                doubleHolder.bottomLayout.setLayoutParams(paramsBottom);
                doubleHolder.bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                RelativeLayout.LayoutParams paramsTop = (RelativeLayout.LayoutParams) doubleHolder.topLayout
                        .getLayoutParams();
                paramsTop.height = 0;
                paramsTop.setMargins(0, 0, 0, 0);
                doubleHolder.topLayout.setLayoutParams(paramsTop);
                doubleHolder.topLayout.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) doubleHolder.bottomLayout
                        .getLayoutParams();
                paramsBottom.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                paramsBottom.setMargins(0, 10, 0, 0);
                doubleHolder.bottomLayout.setLayoutParams(paramsBottom);
                doubleHolder.bottomLayout.setVisibility(View.VISIBLE);

                doubleHolder.topic.setMaxLines(3);
            }
            // Source and time go to both copies, because which copy is visible can change on the
            // next bind.
            doubleHolder.source.setText(entity.getSource());
            doubleHolder.source1.setText(entity.getSource());

            setTopicColor(doubleHolder.topic, entity);

            updateTimeAndTags(entity, doubleHolder.timeLayout, doubleHolder.time);
            updateTimeAndTags(entity, doubleHolder.timeLayout1, doubleHolder.time1);

            // Safe to take index 0 here: type 1 is chosen only when miniimg holds one or two
            // entries.
            final String src = entity.getMiniimg().get(0).getSrc();
            if (BaseApplication.isNightMode) {
                ViewHelper.setAlpha(doubleHolder.image, 0.7f);
                ImageLoader.displayImage(context, doubleHolder.image, src,
                        R.drawable.detail_backgroud_night);
            } else {
                ViewHelper.setAlpha(doubleHolder.image, 1.0f);
                ImageLoader.displayImage(context, doubleHolder.image, src,
                        R.drawable.detail_backgroud);
            }

            retView.setVisibility(View.VISIBLE);
            retView.setOnClickListener(new NewsItemClickListener(position));
            doubleHolder.closeButton.setOnClickListener(new ItemActionClickListener(position));
            doubleHolder.closeButton1.setOnClickListener(new ItemActionClickListener(position));
            GradientDrawable drawable = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153);
            ShapeUtils.setBackground(doubleHolder.imageNumber, drawable);
            if (1 == entity.getIstuji()) {
                doubleHolder.imageNumber.setVisibility(View.VISIBLE);
                doubleHolder.imageNumber.setText(entity.getPicnums() + "图");
            } else {
                doubleHolder.imageNumber.setVisibility(View.GONE);
            }

        } else if (type == 7) {
            // Large video row. The cover box is 16:9 of the screen width minus 30 dp, and the
            // cover URL depends on the channel's columntype.
            if (retView == null) {
                videoHolder = new VideoHolder();
                retView = LayoutInflater.from(this.context).inflate(
                        R.layout.layout_topnews_video_item, parent, false);
                videoHolder.cover = (ImageView) retView.findViewById(R.id.iv_video);
                videoHolder.stopIcon = (ImageView) retView.findViewById(R.id.iv_stop);
                videoHolder.title = (TextView) retView.findViewById(R.id.tv_title);
                videoHolder.source = (TextView) retView.findViewById(R.id.tv_news_source);
                videoHolder.date = (TextView) retView.findViewById(R.id.tv_news_date);
                videoHolder.time = (TextView) retView.findViewById(R.id.tv_news_time);
                videoHolder.comment = (TextView) retView.findViewById(R.id.tv_comment);
                videoHolder.read = (TextView) retView.findViewById(R.id.tv_read);
                videoHolder.rootLayout = (LinearLayout) retView.findViewById(R.id.root_layout);
                videoHolder.timeLayout = (LinearLayout) retView.findViewById(R.id.layout_time);
                videoHolder.videoLayout = (RelativeLayout) retView.findViewById(R.id.layout_video);
                videoHolder.viewLine = retView.findViewById(R.id.view_line);
                videoHolder.closeButton = (ImageView) retView.findViewById(R.id.iv_close);
                retView.setTag(videoHolder);
            } else {
                videoHolder = (VideoHolder) retView.getTag();
            }

            setTopicColor(videoHolder.title, entity);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float scaledDensity = displayMetrics.density;
            // For example, a 1080 px screen at density 3: width 1080 - 90 = 990 px, and height 990
            // * 9 / 16 = 556 px.
            int width = ScreenUtils.getScreenWidth(context) - (int) (30 * scaledDensity);
            ViewGroup.LayoutParams params = videoHolder.videoLayout
                    .getLayoutParams();
            params.width = width;
            params.height = width * 9 / 16;
            videoHolder.videoLayout.setLayoutParams(params);

            NewsEntity videoEntity = entities.get(position);
            String url = "";
            // Channels with columntype 1 take the cover from imgstr, others from lbimg. With
            // neither, an empty URL is passed to ImageLoader with the placeholder drawable.
            if (channelInfo.getColumntype() == 1) {
                List<Image> imgstr = videoEntity.getImgstr();
                if (imgstr != null && imgstr.size() > 0) {
                    url = imgstr.get(0).getSrc();
                }
            } else {
                List<Image> lbimg = videoEntity.getLbimg();
                if (lbimg != null && lbimg.size() > 0) {
                    url = lbimg.get(0).getSrc();
                }
            }

            if (BaseApplication.isNightMode) {
                ViewHelper.setAlpha(videoHolder.cover, 0.7f);
                videoHolder.rootLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                videoHolder.viewLine.setBackgroundColor(AppUtils.getColor(R.color.night_line));
                videoHolder.source.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                videoHolder.time.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                videoHolder.read.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                videoHolder.comment.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                videoHolder.closeButton.setImageResource(R.drawable.news_close_night);
                ImageLoader.displayVideoCover(context, videoHolder.cover, url, R.drawable.detail_backgroud_night);
            } else {
                ViewHelper.setAlpha(videoHolder.cover, 1.7f);
                videoHolder.rootLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                videoHolder.viewLine.setBackgroundColor(AppUtils.getColor(R.color.day_line));
                videoHolder.source.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                videoHolder.time.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                videoHolder.read.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                videoHolder.comment.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                videoHolder.closeButton.setImageResource(R.drawable.news_close_day);
                ImageLoader.displayVideoCover(context, videoHolder.cover, url, R.drawable.detail_backgroud);
            }

            videoHolder.title.setText(videoEntity.getTopic());
            int size = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);
            videoHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DensityUtils.dip2px(context,
                            size));
            videoHolder.source.setText(videoEntity.getSource());
            // The time label shows the clip duration, not the publish time. The publish time goes
            // to the date view through updateTimeAndTags.
            videoHolder.time.setText(TimeFormatter.formatTime(videoEntity.getVideoalltime()));
            GradientDrawable drawable = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153);
            ShapeUtils.setBackground(videoHolder.time, drawable);
            setTopicColor(videoHolder.title, entity);
            updateTimeAndTags(entity, videoHolder.timeLayout, videoHolder.date);
            retView.setVisibility(View.VISIBLE);
            retView.setOnClickListener(new NewsItemClickListener(position));
            videoHolder.closeButton.setOnClickListener(new ItemActionClickListener(position));
            updateCommentAndRead(videoEntity, videoHolder.comment, videoHolder.read);
        } else if (type == 11) {
            // Small video row. It mirrors layout 1: same 57/167 cover sizing and the same top or
            // bottom source line, chosen by the title's line count.
            if (retView == null) {
                videoSmallHolder = new VideoSmallHolder();
                retView = LayoutInflater.from(this.context).inflate(
                        R.layout.layout_topnews_video_small_item, parent, false);
                videoSmallHolder.topLayout = (LinearLayout) retView.findViewById(R.id.ll_top);
                videoSmallHolder.bottomLayout = (LinearLayout) retView.findViewById(R.id.ll_bottom);
                videoSmallHolder.cover = (ImageView) retView.findViewById(R.id.iv_video);
                videoSmallHolder.stopIcon = (ImageView) retView.findViewById(R.id.iv_stop);
                videoSmallHolder.title = (TextView) retView.findViewById(R.id.tv_title);
                videoSmallHolder.source = (TextView) retView.findViewById(R.id.tv_news_source);
                videoSmallHolder.source1 = (TextView) retView.findViewById(R.id.tv_news_source1);
                videoSmallHolder.date = (TextView) retView.findViewById(R.id.tv_news_date);
                videoSmallHolder.date1 = (TextView) retView.findViewById(R.id.tv_news_date1);
                videoSmallHolder.comment = (TextView) retView.findViewById(R.id.tv_comment);
                videoSmallHolder.comment1 = (TextView) retView.findViewById(R.id.tv_comment1);
                videoSmallHolder.read = (TextView) retView.findViewById(R.id.tv_read);
                videoSmallHolder.read1 = (TextView) retView.findViewById(R.id.tv_read1);
                videoSmallHolder.rootLayout = (LinearLayout) retView.findViewById(R.id.root_layout);
                videoSmallHolder.timeLayout = (LinearLayout) retView.findViewById(R.id.layout_time);
                videoSmallHolder.timeLayout1 = (LinearLayout) retView.findViewById(R.id.layout_time1);
                videoSmallHolder.videoLayout = (RelativeLayout) retView.findViewById(R.id.layout_video);
                videoSmallHolder.viewLine = retView.findViewById(R.id.view_line);
                videoSmallHolder.closeButton = (ImageView) retView.findViewById(R.id.iv_close);
                videoSmallHolder.closeButton1 = (ImageView) retView.findViewById(R.id.iv_close1);
                retView.setTag(videoSmallHolder);
            } else {
                videoSmallHolder = (VideoSmallHolder) retView.getTag();
            }

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float scaledDensity = displayMetrics.density;
            int width = context.getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = videoSmallHolder.cover
                    .getLayoutParams();
            // Same proportions as layout 1: 57 of 167 parts after 41 dp, with a 5:7
            // height-to-width ratio.
            params.width = (width - (int) (41 * scaledDensity)) * 57 / 167;
            params.height = (params.width) * 5 / 7;
            videoSmallHolder.cover.setLayoutParams(params);

            NewsEntity videoEntity = entities.get(position);
            String url = "";
            if (channelInfo.getColumntype() == 1) {
                List<Image> imgstr = videoEntity.getImgstr();
                if (imgstr != null && imgstr.size() > 0) {
                    url = imgstr.get(0).getSrc();
                }
            } else {
                List<Image> lbimg = videoEntity.getLbimg();
                if (lbimg != null && lbimg.size() > 0) {
                    url = lbimg.get(0).getSrc();
                }
            }

            if (BaseApplication.isNightMode) {
                ViewHelper.setAlpha(videoSmallHolder.cover, 0.7f);
                videoSmallHolder.rootLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                videoSmallHolder.viewLine.setBackgroundColor(AppUtils.getColor(R.color.night_line));
                videoSmallHolder.source.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                videoSmallHolder.read.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                videoSmallHolder.read1.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                videoSmallHolder.comment.setTextColor(context.getResources().getColor(
                        R.color.night_source));
                videoSmallHolder.comment1.setTextColor(context.getResources()
                        .getColor(R.color.night_source));
                videoSmallHolder.closeButton.setImageResource(R.drawable.news_close_night);
                ImageLoader.displaySmallVideoCover(context, videoSmallHolder.cover, url, R.drawable.detail_backgroud_night);
            } else {
                ViewHelper.setAlpha(videoSmallHolder.cover, 1.7f);
                videoSmallHolder.rootLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                videoSmallHolder.viewLine.setBackgroundColor(AppUtils.getColor(R.color.day_line));
                videoSmallHolder.source.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                videoSmallHolder.read.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                videoSmallHolder.read1.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                videoSmallHolder.comment.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                videoSmallHolder.comment1.setTextColor(context.getResources().getColor(
                        R.color.day_source));
                videoSmallHolder.closeButton.setImageResource(R.drawable.news_close_day);
                ImageLoader.displaySmallVideoCover(context, videoSmallHolder.cover, url, R.drawable.detail_backgroud);
            }
            updateDualCommentAndRead(videoEntity, videoSmallHolder.comment, videoSmallHolder.read, videoSmallHolder.comment1, videoSmallHolder.read1);
            videoSmallHolder.title.setText(videoEntity.getTopic());

            int textWidth = (width - (int) (41 * scaledDensity)) * 110 / 167;
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.UNSPECIFIED);
            videoSmallHolder.title.measure(widthMeasureSpec, heightMeasureSpec);
            // Fewer than three lines shows the top line and collapses the bottom one to height 0.
            // Otherwise the top line is made invisible, the bottom one gets a 10 px margin, and
            // the title is capped at 3 lines. Unlike layout 1, topLayout's own size and margins
            // are left as the layout sets them.
            if (videoSmallHolder.title.getLineCount() < 3) {
                videoSmallHolder.topLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) videoSmallHolder.bottomLayout
                        .getLayoutParams();
                paramsBottom.height = 0;
                paramsBottom.setMargins(0, 0, 0, 0);
                videoSmallHolder.bottomLayout.setLayoutParams(paramsBottom);
                videoSmallHolder.bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                videoSmallHolder.topLayout.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) videoSmallHolder.bottomLayout
                        .getLayoutParams();
                paramsBottom.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                paramsBottom.setMargins(0, 10, 0, 0);
                videoSmallHolder.bottomLayout.setLayoutParams(paramsBottom);
                videoSmallHolder.bottomLayout.setVisibility(View.VISIBLE);

                videoSmallHolder.title.setMaxLines(3);
            }
            int size = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.TEXT_SIZE_MIDDLE);
            videoSmallHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DensityUtils.dip2px(context,
                            size));
            // Both source copies and both date copies are filled, so either can be the one shown.
            videoSmallHolder.source.setText(videoEntity.getSource());
            videoSmallHolder.source1.setText(videoEntity.getSource());
            setTopicColor(videoSmallHolder.title, entity);
            updateTimeAndTags(entity, videoSmallHolder.timeLayout, videoSmallHolder.date);
            updateTimeAndTags(entity, videoSmallHolder.timeLayout1, videoSmallHolder.date1);
            retView.setVisibility(View.VISIBLE);
            retView.setOnClickListener(new NewsItemClickListener(position));
            videoSmallHolder.closeButton.setOnClickListener(new ItemActionClickListener(position));
            videoSmallHolder.closeButton1.setOnClickListener(new ItemActionClickListener(position));
        }
        // For types 5, 8, 9 and 10 this is the convertView set up in the first chain. For type 6
        // it is the new divider layout.
        return retView;
    }

    /**
     * Picks the start or stop drawable from the shared player's isPlaying, in the night or day
     * variant. Callers run it after every state change and progress update.
     */
    private void setBreakfastPlayIcon(ImageView imageView) {
        if (BaseApplication.isNightMode) {
            if (NewsBreakfastPlayer.getInstance(context).isPlaying()) {
                imageView.setImageResource(R.drawable.news_breakfast_stop_night);
            } else {
                imageView.setImageResource(R.drawable.news_breakfast_start_night);
            }
        } else {
            if (NewsBreakfastPlayer.getInstance(context).isPlaying()) {
                imageView.setImageResource(R.drawable.news_breakfast_stop);
            } else {
                imageView.setImageResource(R.drawable.news_breakfast_start);
            }
        }
    }

    /**
     * Fills the name, the elapsed and total times, and the bar from one progress callback. The bar
     * is hidden at the very start and at the very end.
     */
    private void updateBreakfastProgress(BreakfastHolder breakfast, int position, int duration) {
        breakfast.name.setText(NewsBreakfastPlayer.getInstance(context).getTitle());
        breakfast.current.setText(TimeFormatter.formatTime(position));
        breakfast.total.setText(TimeFormatter.formatTime(duration));
        // Integer percentage, with a zero duration treated as 1 to avoid dividing by zero. For
        // example, 30000 of 120000 ms gives 25. With duration 0 and position 0 the result is 0,
        // which hides the bar.
        int progress = position * 100 / (duration == 0 ? 1 : duration);
        breakfast.seekBar.setProgress(progress);
        // The bar is hidden at exactly 0 or 100 percent. Integer division keeps progress below 100
        // until the position reaches the duration.
        if (progress == 0 || progress == 100) {
            breakfast.seekBar.setVisibility(View.GONE);
        } else {
            breakfast.seekBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 修改浏览后的新闻样式的方法
     */
    private void setTopicColor(TextView topic, NewsEntity entity) {
        // The cache is one string, and a row counts as read when its URL appears anywhere in it as
        // a substring. An empty URL or an empty cache always gives the unread color.
        String newsIdsCache = StringPrefsUtils.getString(AppUtils.getContext(), "news_ids_cache", "");
        String url = entity.getUrl();
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(newsIdsCache) && newsIdsCache.contains(url)) {
            if (BaseApplication.isNightMode) {
                topic.setTextColor(context.getResources().getColor(R.color.item_selected_night));
            } else {
                topic.setTextColor(context.getResources().getColor(R.color.item_selected));
            }
        } else {
            if (BaseApplication.isNightMode) {
                topic.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
            } else {
                topic.setTextColor(context.getResources().getColor(R.color.news_source_day));
            }
        }
    }

    /**
     * Shows either a single relative-time label or a row of tag labels in timeLayout. It depends
     * on updateTagFlags refilling the shared flags lists first, and both steps run together here.
     */
    @SuppressLint("ResourceAsColor")
    private void updateTimeAndTags(NewsEntity entity, LinearLayout timeLayout,
                                   TextView time) {
        // Must run first: flags and flagTypes hold whatever the previous row left until they are
        // refilled.
        updateTagFlags(entity);
        if (flags.size() == 0) {
            String date;
            // ts, when present, is read as a long timestamp. Otherwise the entity's date is passed
            // to AppUtils.getRelativeTime.
            if (TextUtils.isEmpty(entity.getTs())) {
                date = AppUtils.getRelativeTime(entity.getDate());

            } else {
                date = AppUtils.getRelativeTime(Long.parseLong(entity.getTs()));
            }
            // The layout is cleared and given a new 10 sp label with a transparent background, so
            // labels from a recycled row do not pile up.
            timeLayout.removeAllViews();
            TextView timeTextView = new TextView(AppUtils.getContext());

            timeLayout.addView(timeTextView);
            timeTextView.setTextSize(10);
            timeTextView.setText(date);
            timeTextView.setBackgroundColor(AppUtils.getColor(R.color.transparent));
            if (BaseApplication.isNightMode) {
                timeTextView.setTextColor(context.getResources().getColor(
                        R.color.night_source));
            } else {
                timeTextView.setTextColor(context.getResources().getColor(
                        R.color.day_source));
            }
        } else {
            timeLayout.removeAllViews();
            // Tags are added in the order updateTagFlags appended them, each as an 8 sp label
            // styled by its code, with a 3 px right margin.
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i)) {
                    // When any tag is shown, the time view passed in is hidden.
                    time.setVisibility(View.GONE);
                    TextView tagTextView = new TextView(AppUtils.getContext());
                    tagTextView.setTextSize(8);
                    int type = flagTypes.get(i);
                    AppUtils.setTagStyle(tagTextView, type, BaseApplication.isNightMode);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 3, 0);
                    timeLayout.addView(tagTextView, params);
                }
            }
        }
    }

    /**
     * Shows counts that exceed their thresholds. Counts of 10000 or more are shown in units of ten
     * thousand with the "wan" string; for example, 23456 comments gives 2 plus the wan_comment
     * text. A hidden comment count uses GONE, while a hidden read count uses INVISIBLE and keeps
     * its space.
     */
    private void updateCommentAndRead(NewsEntity entity, TextView comment, TextView read){
        //评论数
        if (commentThreshold != -1 && entity.getComment_count() > commentThreshold && !AppConfig.isCommentHidden()) {
            // Counts below 10000 are shown in full, and larger ones are truncated by integer
            // division, so 19999 shows as 1.
            if (entity.getComment_count() < 10000) {
                comment.setText(entity.getComment_count()
                        + AppUtils.getString(R.string.comment));
            } else {
                comment.setText(entity.getComment_count() / 10000 + AppUtils.getString(R.string.wan_comment));
            }
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }

        //阅读数
        int readNum = 0;
        // urlpv is a string. A missing or non-numeric value logs the stack trace and counts as 0,
        // which can never exceed a threshold of 0 or more.
        try {
            readNum = Integer.parseInt(entity.getUrlpv());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A threshold of -1 hides the read count whatever the value.
        if (readThreshold != -1 && readNum > readThreshold) {
            if (readNum < 10000) {
                read.setText(readNum + AppUtils.getString(R.string.read));
            } else {
                read.setText(readNum / 10000 + AppUtils.getString(R.string.wan_read));
            }
            read.setVisibility(View.VISIBLE);
        } else {
            read.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same rules as updateCommentAndRead, except that a read count below the threshold is removed
     * with GONE so it takes no layout space.
     */
    private void updateCommentAndReadHidden(NewsEntity entity, TextView comment, TextView read) {
        //评论数
        if (commentThreshold != -1 && entity.getComment_count() > commentThreshold && !AppConfig.isCommentHidden()) {
            if (entity.getComment_count() < 10000) {
                comment.setText(entity.getComment_count()
                        + AppUtils.getString(R.string.comment));
            } else {
                comment.setText(entity.getComment_count() / 10000 + AppUtils.getString(R.string.wan_comment));
            }
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }

        //阅读数
        int readNum = 0;
        try {
            readNum = Integer.parseInt(entity.getUrlpv());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (readThreshold != -1 && readNum > readThreshold) {
            if (readNum < 10000) {
                read.setText(readNum + AppUtils.getString(R.string.read));
            } else {
                read.setText(readNum / 10000 + AppUtils.getString(R.string.wan_read));
            }
            read.setVisibility(View.VISIBLE);
        } else {
            read.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the updateCommentAndRead rules to two pairs of views at once, so the top and bottom
     * copies in layouts 1 and 11 always agree.
     */
    private void updateDualCommentAndRead(NewsEntity entity,
                                          TextView topicComment, TextView topicRead,
                                          TextView bottomComment, TextView bottomRead) {

        // 评论数
        if (commentThreshold != -1 && entity.getComment_count() > commentThreshold && !AppConfig.isCommentHidden()) {
            if (entity.getComment_count() < 10000) {
                topicComment.setText(entity.getComment_count()
                        + AppUtils.getString(R.string.comment));
                bottomComment.setText(entity.getComment_count()
                        + AppUtils.getString(R.string.comment));
            } else {
                topicComment.setText(entity.getComment_count() / 10000
                        + AppUtils.getString(R.string.wan_comment));
                bottomComment.setText(entity.getComment_count() / 10000
                        + AppUtils.getString(R.string.wan_comment));
            }
            topicComment.setVisibility(View.VISIBLE);
            bottomComment.setVisibility(View.VISIBLE);
        } else {
            topicComment.setVisibility(View.GONE);
            bottomComment.setVisibility(View.GONE);
        }

        // 阅读数
        int readNum = 0;
        try {
            readNum = Integer.parseInt(entity.getUrlpv());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (readThreshold != -1 && readNum > readThreshold) {
            if (readNum < 10000) {
                topicRead.setText(readNum + AppUtils.getString(R.string.read));
                bottomRead.setText(readNum + AppUtils.getString(R.string.read));
            } else {
                topicRead.setText(readNum / 10000 + AppUtils.getString(R.string.wan_read));
                bottomRead.setText(readNum / 10000 + AppUtils.getString(R.string.wan_read));
            }
            topicRead.setVisibility(View.VISIBLE);
            bottomRead.setVisibility(View.VISIBLE);
        } else {
            topicRead.setVisibility(View.INVISIBLE);
            bottomRead.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Holds the hot-word grid and the two spacer views that are recolored for night mode.
     */
    class HotWordHolder {
        OtherGridView gridView;
        View space1;
        View space2;
    }

    /**
     * Views of the breakfast audio card. The progress listener registered with the player writes
     * into them.
     */
    public class BreakfastHolder {
        public TextView date;
        public TextView title;
        public TextView name;
        public TextView total;
        public TextView current;
        public ImageView playButton;
        public View line;
        public SeekBar seekBar;
    }

    public class AoYunHolder {
        public TextView gold;
        public TextView silver;
        public TextView copper;
    }

    /**
     * The top and bottom copies (source, date, comment, read, time layout, close button) match the
     * two lines that the title's line count switches between.
     */
    public class VideoSmallHolder {
        public View viewLine;
        public ImageView cover;
        public ImageView stopIcon;
        public TextView title;
        public TextView source;
        public TextView source1;
        public TextView date;
        public TextView date1;
        public TextView comment;
        public TextView comment1;
        public TextView read;
        public TextView read1;
        public LinearLayout timeLayout;
        public LinearLayout timeLayout1;
        public LinearLayout rootLayout;
        public LinearLayout topLayout;
        public LinearLayout bottomLayout;
        public RelativeLayout videoLayout;
        public ImageView closeButton;
        public ImageView closeButton1;
    }

    public class VideoHolder {
        public View viewLine;
        public ImageView cover;
        public ImageView stopIcon;
        public TextView title;
        public TextView source;
        public TextView date;
        public TextView time;
        public TextView comment;
        public TextView read;
        public LinearLayout timeLayout;
        public LinearLayout rootLayout;
        public RelativeLayout videoLayout;
        public ImageView closeButton;
    }

    /**
     * Three thumbnails plus the wrapper that sizes the third slot, and the gallery count badge.
     */
    class Topnews3Holder {
        public LinearLayout timeLayout;
        public View line;
        public LinearLayout itemLayout;
        public TextView topic;
        public TextView source;
        public TextView time;
        public TextView comment;
        public TextView read;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView closeButton;
        public TextView imageNumber;
        public RelativeLayout imagesLayout;
    }

    // 顶部新闻holder
    class TopNewsHolder {
        public LinearLayout timeLayout;
        public View line;
        public LinearLayout itemLayout;
        public TextView title;
        public ImageView image;
        public TextView source;
        public TextView time;
        public ImageView closeButton;
        public ImageView adLogo;
        public TextView imageNumber;
    }

    /**
     * istujiLabel shows the gallery picture count as text instead of a badge over an image.
     */
    class NoImgHolder {
        public LinearLayout timeLayout;
        public LinearLayout itemLayout;
        public LinearLayout sourceLayout;
        public View line;
        public TextView topic;
        public TextView source;
        public TextView time;
        public TextView comment;
        public TextView read;
        public ImageView closeButton;
        public TextView istujiLabel;
    }

    /**
     * Views of the single-thumbnail row, including the duplicated top and bottom metadata lines.
     */
    class TopNewsDoubleHolder {
        public LinearLayout timeLayout;
        public LinearLayout timeLayout1;
        public LinearLayout itemLayout;
        public LinearLayout topLayout;
        public LinearLayout bottomLayout;
        public LinearLayout sourceLayout;
        public LinearLayout sourceLayout1;
        public View line;
        public TextView topic;
        public TextView source;
        public TextView source1;
        public TextView time;
        public TextView time1;
        public TextView comment;
        public TextView comment1;
        public TextView read;
        public TextView read1;
        public ImageView image;
        public ImageView closeButton;
        public ImageView closeButton1;
        public TextView imageNumber;
    }

    /**
     * Called when a row's close button is tapped, with the tapped view, the position and the
     * entity at that position at tap time.
     */
    public interface OnItemActionListener {
        void onItemAction(View view, int position, NewsEntity entity);
    }

    /**
     * Captures a position at bind time and reports a click, then forwards to itemActionListener.
     * The entity is looked up again from entities at tap time.
     */
    private class ItemActionClickListener implements View.OnClickListener {
        int position;

        ItemActionClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, the tap is ignored and not logged.
            if (itemActionListener != null) {
                ClickLog.report("162", null);
                itemActionListener.onItemAction(view, position, entities.get(position));
            }
        }
    }

    /**
     * Handles a tap on a whole row. An AdTag may consume the click first. Other ad entities open a
     * link. Everything else becomes a TopNewsInfo and opens a video, special-topic, gallery or
     * news detail screen.
     */
    class NewsItemClickListener implements View.OnClickListener {

        int position;

        public NewsItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Looks up the entity at tap time, so the position must still be valid in the current
            // list.
            NewsEntity item = (NewsEntity) getItem(position);
            AdTag adv = item.getAdTag();
            // An ad that handles the click itself stops further processing. If handleClick returns
            // false, the entity goes on to the branches below.
            if (adv != null && adv.handleClick(v)) {
                return;
            }
            // Ad entities without an AdTag open their URL directly: one source name goes to
            // IntegralActivity, others go to AdLinkOpener. itemClickListener is then called with
            // no null check, so it must be set before such rows can be tapped.
            if ("1".equals(item.getIsadv()) && adv == null) {
                if ("兑兑看".equals(item.getSource())) {
                    Intent intent = new Intent(context, IntegralActivity.class);
                    intent.putExtra("rurl", item.getUrl());
                    intent.putExtra("source", IntegralActivity.FROM_NEWS_LIST);
                    context.startActivity(intent);
                } else {
                    AdLinkOpener.open(context, item.getUrl());
                }
                itemClickListener.onClick(v, item);
            } else {

                // Channels with columntype 1 get the "sub_" prefix, and a missing type becomes
                // "sub_" alone. Other channels pass their type unchanged.
                String type = channelInfo.getType();
                if (channelInfo.getColumntype() == 1) {
                    if (TextUtils.isEmpty(type)) {
                        type = "";
                    }
                    type = "sub_" + type;
                }
                int hotNews = 0;
                int isJian = 0;
                int isVideo = 0;
                // All three parses share one try block, so a bad hotnews value leaves isJian and
                // isVideo at 0 even when those fields are valid.
                try {
                    hotNews = Integer.parseInt(item.getHotnews());
                    isJian = Integer.parseInt(item.getIsJian());
                    isVideo = Integer.parseInt(item.getIsvideo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null miniimg list counts as zero images.
                int image_size = item.getMiniimg() != null ? item.getMiniimg().size() : 0;
                TopNewsInfo topNewsInfo = new TopNewsInfo(item.getDate(), 0,
                        item.getLbimg(), item.getMiniimg(), image_size, "",
                        item.getSource(), "", item.getTopic(),
                        item.getType(), item.getUrl(), hotNews, 0, isJian, isVideo,
                        item.getRecommendtype(), "", item.getPreload());
                topNewsInfo.setIsadv(item.getIsadv());
                topNewsInfo.setIstuji(item.getIstuji());
                topNewsInfo.setPicnums(item.getPicnums());
                topNewsInfo.setComment_count(item.getComment_count());
                // Uses the same columntype rule as getItemViewType, so a row drawn as a video
                // opens as a video.
                boolean isVideoItem = channelInfo.getColumntype() == 1 ? "1".equals(item.getIsvideo()) : "1".equals(item.getVideonews());
                if (isVideoItem) {
                    topNewsInfo.setVideo_link(item.getVideo_link());
                    topNewsInfo.setVideonews(item.getVideonews());
                    topNewsInfo.setIsvideo(1);
                    topNewsInfo.setVideoalltime(item.getVideoalltime());
                    topNewsInfo.setComment_count(item.getComment_count());
                    // In columntype 1 channels, the first imgstr source is copied into a new
                    // one-item lbimg list, so the detail screen gets the same cover the row
                    // showed.
                    if (channelInfo.getColumntype() == 1 && item.getImgstr() != null && item.getImgstr().size() > 0) {
                        List<Image> imgList = new ArrayList<Image>();
                        Image image = new Image();
                        image.setSrc(item.getImgstr().get(0).getSrc());
                        imgList.add(image);
                        topNewsInfo.setLbimg(imgList);
                    }
                    // preload 0 opens the generic news detail, and any other value opens the video
                    // detail. Both are tagged "videoList" with the position as a string.
                    if (item.getPreload() == 0) {
                        NewsJumpUtils.openNewsDetail(context, topNewsInfo, position + "", type, "videoList");
                    } else {
                        NewsJumpUtils.openVideoDetail(context, topNewsInfo, true, position + "", type, "videoList");
                    }

                } else {
                    String fromType = "NewsList";
                    // Special topics take precedence over galleries, and each is checked before
                    // the plain news path.
                    if (item.getIssptopic() == 1) {
                        topNewsInfo.setIssptopic(1);
                        ClickLog.report("154", "");
                        NewsJumpUtils.openTopicDetail(context, topNewsInfo, position + "", type, fromType);

                    } else if (item.getIstuji() == 1) {
                        NewsJumpUtils.openGalleryDetail(context, topNewsInfo, position + "", type, fromType);
                    } else {
                        // An ad entity that reaches this point (its AdTag did not consume the
                        // click) also notifies itemClickListener and is opened with fromType
                        // "from_ad".
                        if ("1".equals(topNewsInfo.getIsadv())) {
                            fromType = "from_ad";
                            itemClickListener.onClick(v, item);
                        }

                        NewsJumpUtils.openNewsDetail(context, topNewsInfo, position + "", type, fromType);
                    }
                }
            }
        }
    }

    /**
     * Returns -2 when the last scan found no breakfast card. Its value changes only in
     * notifyDataSetChanged.
     */
    public int getBreakfastPosition() {
        return breakfastPosition;
    }

    /**
     * Takes effect the next time a divider row is built, since getView attaches it on every
     * divider build.
     */
    public void setDividerClickListener(View.OnClickListener dividerClickListener) {
        this.dividerClickListener = dividerClickListener;
    }

    /**
     * The data is read on the next bind and again at tap time. Call notifyDataSetChanged to
     * refresh the counts on screen.
     */
    public void setAoyunInfo(AoYunModelInfo aoyunInfo) {
        this.aoyunInfo = aoyunInfo;
    }

    /**
     * Required for ad rows that have no AdTag: NewsItemClickListener calls it without a null
     * check.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    /**
     * Rebuilds the shared flags and flagTypes lists for one entity, adding tag codes in a fixed
     * order: ad 0, hot 1, video 2, special topic 3, isJian 5, isnxw 6. For example, a hot video
     * yields codes [1, 2]. An entity with no tags leaves both lists empty.
     */
    public void updateTagFlags(NewsEntity entity) {
        flags.clear();
        flagTypes.clear();
        if ("1".equals(entity.getIsadv())) {
            flags.add(true);
            flagTypes.add(0);
        }
        if ("1".equals(entity.getHotnews())) {
            flags.add(true);
            flagTypes.add(1);
        }
        if ("1".equals(entity.getIsvideo())) {
            flags.add(true);
            flagTypes.add(2);
        }
        if (1 == entity.getIssptopic()) {
            flags.add(true);
            flagTypes.add(3);
        }
        if ("1".equals(entity.getIsJian())) {
            flags.add(true);
            flagTypes.add(5);
        }
        // The isnxw tag is skipped in the channel whose type is "nuanwen".
        if ("1".equals(entity.getIsnxw())
                && !"nuanwen".equals(channelInfo.getType())) {
            flags.add(true);
            flagTypes.add(6);
        }
    }

}
