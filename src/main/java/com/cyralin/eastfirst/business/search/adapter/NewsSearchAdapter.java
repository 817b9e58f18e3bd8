/*
 * Turns a news search result into list rows, plus one footer row after the last result that
 * handles paging. getCount adds the footer slot. getItemViewType picks a layout from the row's
 * position, video flag, image count and the imageMode flag, which is refreshed on every
 * notifyDataSetChanged. getView builds or reuses a holder for that layout and fills it. While
 * hasMore is set, binding the footer asks LoadMoreListener for the next page, and the caller hands
 * the results back through appendNews, which adds them to the shared newsList and updates hasMore
 * and loadFailed. A header row can add or remove the search title as a channel through
 * ChannelManager, and tapping a result row opens the matching detail screen with a TopNewsInfo
 * built from that row.
 */
package com.cyralin.eastfirst.business.search.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.common.utils.time.TimeFormatter;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.common.view.activity.HotWordSearchActivity;
import com.cyralin.eastfirst.business.search.view.newssearch.NewsSearchView;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtGetBonusModel;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.CircularImage;
import com.cyralin.eastfirst.common.view.widget.horizontalListView.HListView;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.LogUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter state is the live result list, the keyword list used for highlighting, the paging flags
 * read by the footer, and the header's subscribed flag, which persists across rebinds.
 */
public class NewsSearchAdapter extends BaseAdapter {

    /**
     * Set when the most recent batch had 10 or more rows. While it is true, every bind of the
     * footer calls listener.onLoadMore.
     */
    boolean hasMore=false;
    /**
     * Set by a null or empty batch in appendNews and cleared by any non-empty one. The footer
     * checks it before hasMore, so a failure shows the retry text even when more pages were
     * expected.
     */
    boolean loadFailed = false;
    /**
     * The constructor leaves this at 1 unless it is passed 2. A value of 2 picks the compact
     * header layout and turns off keyword highlighting in highlightKeywords.
     */
    int mode = 1;//2 为关注界面
    /**
     * Shared by every bind of the header row and by its button listener. The subscribedTitles scan
     * only ever sets it to true, and only unsubscribe sets it back to false.
     */
    boolean subscribed = false;
    /**
     * subscribe searches this list for the title, and a matching entry is removed from it and
     * reused.
     */
    private List<TitleInfo> channelTitles;
    /**
     * Scanned by name when the header binds, and its size is checked against the 50-entry limit
     * before subscribing.
     */
    private List<TitleInfo> subscribedTitles;//订阅列表
    /**
     * Copied from the header row's data each time the header binds, then passed to the click-log
     * branch, the from == 4 report and the new TitleInfo in subscribe.
     */
    private String type = "";
    /**
     * Picks the report code in subscribe and unsubscribe, and a value of 2 makes row clicks open
     * details with the "subscribe" source instead of "search".
     */
    private int from;//2 为订阅界面进入 3 新闻搜索结果页面

    /**
     * Recomputed by updateImageMode before each data refresh. When it is true, every video or
     * image row is bound with the text-only layout, type 1.
     */
    private boolean imageMode = false;
    /**
     * Called without a null check by the footer bind (when hasMore is set) and by the retry click,
     * so it must be set before the list first shows a footer.
     */
    LoadMoreListener listener;
    private ChannelManager channelManager;
    Context context;
    /**
     * The list object from searchInfo itself. appendNews adds to it in place, and getNewsList
     * hands out this same reference.
     */
    private List<NewsSearchInfo.NewsData> newsList ;
    NewsSearchInfo searchInfo;
    /**
     * Taken once from the first response and used to highlight titles in every text and image row,
     * including rows added later by appendNews.
     */
    List<String> splitWords;
    /**
     * 这个是新闻搜索
     * @param c
     * @param searchInfo
     */
    public NewsSearchAdapter(Context c,NewsSearchInfo searchInfo,int from,int mode,List<TitleInfo> subs,List<TitleInfo> channelTitles){
        this.from = from;
        this.context=c;
        this.subscribedTitles = subs;
        this.channelTitles = channelTitles;
        // Any mode other than 2 keeps the default of 1.
        if(mode==2){
            this.mode = 2;
        }
        // With a null searchInfo, newsList stays null, getCount returns 0 and no footer appears,
        // but appendNews would then have no list to add to.
        if(searchInfo!=null){
            this.searchInfo=searchInfo;
            newsList = searchInfo.getNewsList();
            // A first page of 10 or more rows is taken to mean more pages may exist. For example,
            // 10 rows sets hasMore and 9 rows leaves it false, so the footer shows the end-of-data
            // text.
            if(newsList.size()>=10){
                hasMore = true;
            }
            splitWords = searchInfo.getSplitword();
        }

        // Kept for addChannel and removeChannel. subscribe also calls ChannelManager.getInstance
        // again for its other lookups.
        channelManager = ChannelManager.getInstance(c);
        updateImageMode();
    }

    /**
     * Runs in the constructor and again in every notifyDataSetChanged, so rows that rebind after a
     * preference or network change pick up the new layout choice.
     */
    private void updateImageMode(){
        // Image mode needs both the saved preference and a network type of 2 or 0 from
        // NetworkUtils. When it is on, media rows are bound with the text-only layout.
        imageMode = PreferenceUtils.getBoolean(context, "image_mode", false)
                && ((NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE)||(NetworkUtils.getNetworkType(context)
                == NetworkUtils.NETWORK_NONE));
    }



    /**
     * A null or empty batch is treated as a failed load, not the end of the data. hasMore keeps
     * its previous value, and the footer switches to a tap-to-retry state.
     */
    public void appendNews(List<NewsSearchInfo.NewsData> list){
        if(list==null||list.size()==0){
            loadFailed = true;
            notifyDataSetChanged();
            return;
        }
        loadFailed =false;
        // The same 10-row threshold as the constructor. A batch of 10 keeps paging on, and a batch
        // of 7 turns it off, so the footer then shows the end-of-data text.
        if(list.size()>=10){
            hasMore = true;
        }else{
            hasMore = false;
        }
        // New rows go after the existing ones, so the footer position moves down by the batch
        // size. For example, 20 rows plus 10 puts the footer at position 30.
        newsList.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }


    /**
     * The image mode is refreshed before the base class notifies observers, so getItemViewType
     * sees the new value while the list rebinds.
     */
    @Override
    public void notifyDataSetChanged() {
        updateImageMode();
        super.notifyDataSetChanged();
    }



    /**
     * The checks run in a fixed order: footer first, then header at row 0, then keyword strip at
     * row 1, then the media layouts. The footer test must come first because the footer position
     * equals newsList.size() and has no data row to read.
     */
    @Override
    public int getItemViewType(int position) {
        // With 25 results getCount is 26, so position 25 is the footer (type 0) and positions 0 to
        // 24 read newsList.
        if ((getCount() - 1) == position) {//最后一项是加载更多
            return 0;
        } else if(position==0&&TextUtils.isEmpty(newsList.get(position).getUrl())){
            return 4;   //搜索结果提示图文   一定是第一行
        }else if(position==1){//显示关键词提示的
            List<String> splitWord =   newsList.get(position).getSplitWords();
            if(splitWord!=null&&splitWord.size()>0){
                return 5;
            }
        }

        // Video rows choose between the large video card (6, when ispicnews is "1") and the small
        // video card (7), unless image mode forces the text layout.
        if ("1".equals(newsList.get(position).getIsvideo())){//视频新闻
                if("1".equals(newsList.get(position).getIspicnews())){
                    return imageMode?1:6;
                }else{
                    return imageMode?1:7;
                }
        } else if(newsList.get(position).getBigpic() != -1
                    && newsList.get(position).getImgstr() != null && newsList.get(position).getImgstr().size() != 0){
                // For example, 1 or 2 images gives type 2 (one thumbnail), and 3 or more gives
                // type 3 (three thumbnails).
                if(newsList.get(position).getImgstr().size()<3){//少于三图
                    return imageMode?1:2;
                }else{//三图新闻
                    return imageMode?1:3;
                }
        }else {//纯文字
            return 1;
        }
    }

    /**
     * ListView recycles convertViews only among rows with the same type, so this count limits how
     * many row kinds keep separate recycling pools.
     */
    @Override
    public int getViewTypeCount() {
        if(mode ==0){
            return 5;
        }
        return  8;
    }

    /**
     * The extra slot for the footer is added only when there is at least one result, so an empty
     * list shows neither rows nor a footer.
     */
    @Override
    public int getCount() {
        if (newsList == null) {
            return 0;
        }
        if (newsList.size() > 0) {
            return newsList.size() + 1;
        }
        Log.e("tag", "dataSize====>" + newsList.size());
        return newsList.size();
    }

    /**
     * The footer position equals newsList.size(), so this returns null for it. The footer branch
     * of getView does not read the item.
     */
    @Override
    public Object getItem(int position) {
        return position < 0 || position >= newsList.size() ? null : newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each branch uses the type from getItemViewType to choose a layout. Branches that reuse views
     * rely on ListView passing back a convertView of the same type, so the holder stored in its
     * tag has the expected class.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        int viewType = getItemViewType(position);

        if(viewType == 0){//显示加载更多
            // The footer holder is built once when the view is inflated. Later binds only update
            // colors, visibility and the click state.
            if(view==null){
                view=AppUtils.inflateLayout(R.layout.load_more);
                LoadMoreViewHolder holder = new LoadMoreViewHolder();
                holder.container = view.findViewById(R.id.ll_load_more);
                holder.errorText = (TextView) view.findViewById(R.id.load_more_error_tv);
                view.setTag(holder);
            }
            LoadMoreViewHolder holder = (LoadMoreViewHolder) view.getTag();
            if (BaseApplication.isNightMode) {
                view.setBackgroundResource(R.color.bg_news_night);
                holder.errorText.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
            } else {
                view.setBackgroundResource(R.color.bg_news_day);
                holder.errorText.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
            }



            // In the failed state the whole footer is clickable, and LoadMoreRetryListener shows
            // the spinner container again before asking for the next page.
            if (loadFailed){
                holder.container.setVisibility(View.GONE);
                holder.errorText.setVisibility(View.VISIBLE);
                holder.errorText.setText("数据加载失败");
                view.setClickable(true);
                view.setEnabled(true);
                view.setOnClickListener(new LoadMoreRetryListener(holder));
            }else if(hasMore){
                holder.container.setVisibility(View.VISIBLE);
                holder.errorText.setVisibility(View.GONE);
                listener.onLoadMore();
                view.setClickable(false);
                view.setEnabled(false);
            }else{
                holder.container.setVisibility(View.GONE);
                holder.errorText.setVisibility(View.VISIBLE);
                holder.errorText.setText("没有更多数据");
                view.setClickable(false);
                view.setEnabled(false);
            }
        }else{//显示数据

            // For every type other than 0 the position is inside newsList, so this cast reads a
            // real row.
            final NewsSearchInfo.NewsData newsData = (NewsSearchInfo.NewsData) getItem(position);

            // Type 4 ignores the convertView and inflates a new header on every bind, so none of
            // its listeners or views carry over from an earlier bind.
            if(viewType==4){
                if(mode==2){//这个是订阅的新闻搜索
                    view = AppUtils.inflateLayout(R.layout.item_subscribe_bottom_head);
                    CircularImage  img_head = (CircularImage) view.findViewById(R.id.img_head);
                    TextView  txt_title = (TextView) view.findViewById(R.id.txt_title);
                    txt_title.setText(newsData.getTitle());
                    if (BaseApplication.isNightMode) {
                        ViewHelper.setAlpha(img_head, .9f);
                    } else {
                        ViewHelper.setAlpha(img_head, 1f);
                    }
                    // This header reads image 0 without a size check, so in mode 2 the header
                    // row's data must carry at least one image.
                    final String imgurl = newsData.getImgstr().get(0).getSrc();
                    ImageLoader.loadImage(context, img_head, imgurl, R.drawable.detail_backgroud_night);
                }else{
                    view = AppUtils.inflateLayout(R.layout.item_subscribe_head);
                    ImageView rl_subscribe_head = (ImageView) view.findViewById(R.id.rl_subscribe_head);
                    TextView tvTitle = (TextView) view.findViewById(R.id.txt_title);
                    final TextView btn_subscribe = (TextView) view.findViewById(R.id.btn_subscribe);
                    final String  mTitle;
                    final boolean  showSearch ;
                    // When NewsSearchView matches the title, the banner shows the lucky-buy image
                    // and opens the integral page on tap, and the displayed title is the replaced
                    // text. Both mTitle and showSearch are final because the button listener
                    // captures them.
                    if(tvTitle!=null&&NewsSearchView.isLuckyWordMatched(newsData.getTitle())){//标题匹配时显示幸运买入口
                        mTitle = NewsSearchView.replaceLuckyWord(newsData.getTitle());
                        rl_subscribe_head.setImageResource(R.drawable.lucky_buy_search_banner);
                        showSearch = true;
                        rl_subscribe_head.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClickLog.report("230",null);
                                NewsSearchView.openIntegralPage(context);
                            }
                        });
                    }else{
                        mTitle = newsData.getTitle();
                        showSearch = false;
                        rl_subscribe_head.setImageResource(R.drawable.bg_subscribe_head);
                    }

                    // The banner is stretched to the full display width with its height left to
                    // wrap the image, and both maximums are capped at that width.
                    int screen = DeviceUtils.getDisplayWidth(context);
                    ViewGroup.LayoutParams lp = rl_subscribe_head.getLayoutParams();
                    lp.width = screen;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rl_subscribe_head.setLayoutParams(lp);
                    rl_subscribe_head.setMaxWidth(screen);
                    rl_subscribe_head.setMaxHeight(screen);

                    tvTitle.setText(mTitle);
                    this.type = newsData.getType();
                    if (BaseApplication.isNightMode) {
                        ViewHelper.setAlpha(rl_subscribe_head, .7f);
                    } else {
                        ViewHelper.setAlpha(rl_subscribe_head, 1f);
                    }

                    //如果太老的搜索结果 或者搜索结果太少  不显示
                    // The subscribe button is hidden when the result list is short or stale. The
                    // age is read from the row at position 1, which exists once the list is long
                    // enough.
                    if(!showSearch) {
                        // getCount() - 1 is the number of data rows, header included. For example,
                        // 19 rows hides the button, while 20 rows goes on to check the age of row
                        // 1.
                        if((getCount() - 1) < 20){
                            btn_subscribe.setVisibility(View.GONE);
                        }else{
                            NewsSearchInfo.NewsData item1 = (NewsSearchInfo.NewsData) getItem(1);
                            String ts1 = item1.getTs();
                            // A ts of exactly 13 characters without a '-' is read as epoch
                            // milliseconds. An empty ts falls back to the date field, and any
                            // other ts is passed to getRelativeTime as a string.
                            boolean msTs = !TextUtils.isEmpty(ts1) && ts1.length()==13 && !ts1.contains("-");
                            String itemTime1 = TextUtils.isEmpty(ts1)?AppUtils.getRelativeTime(item1.getDate()):msTs?AppUtils.getRelativeTime(Long.parseLong(ts1)):AppUtils.getRelativeTime(ts1);
                            // The relative-time label is compared with a fixed string, so this
                            // test only hides the button when getRelativeTime returns exactly that
                            // text.
                            if("三天前".equals(itemTime1)){
                                btn_subscribe.setVisibility(View.GONE);
                            }
                            // Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000. The
                            // long literal keeps the product in long arithmetic. The check compares
                            // against the device clock, so it only runs for an epoch-millisecond ts.
                            if (msTs && System.currentTimeMillis() - Long.parseLong(ts1) > 3L * 24 * 60 * 60 * 1000) {
                                btn_subscribe.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The title is compared with each subscribed channel's name, using the
                    // possibly replaced mTitle. The first match sets subscribed and ends the scan.
                    if(this.subscribedTitles!=null&&subscribedTitles.size()>0) {
                        for(int index=0;index<subscribedTitles.size();index++) {
                            TitleInfo titleInfo = subscribedTitles.get(index);
                            if (titleInfo.getName().equals(mTitle)) {
                                subscribed = true;
                                btn_subscribe.setText("取消");
                                break;
                            }
                        }
                    }
                    // Both branches set the same background, and only the label differs between
                    // the subscribed and unsubscribed states.
                    if (subscribed) {
                        btn_subscribe.setText("取消");
                        btn_subscribe.setBackgroundResource(R.drawable.bg_btn_subscribt_day);
                    } else {
                        btn_subscribe.setText("订阅");
                        btn_subscribe.setBackgroundResource(R.drawable.bg_btn_subscribt_day);
                    }
                    // The listener reads the subscribed field at click time, not at bind time, so
                    // a click after a subscribe or unsubscribe on the same header takes the other
                    // branch.
                    btn_subscribe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (subscribed) {
                                // Click-log codes depend on from, and for other values of from
                                // also on whether type is empty. The second argument is "0" for
                                // unsubscribe and "1" for subscribe.
                                if (from == 1) {
                                    ClickLog.report("70", "0");
                                } else if (from == 3) {
                                    ClickLog.report("66", "0");
                                } else {
                                    if(TextUtils.isEmpty(type)) {
                                        ClickLog.report("39", "0");
                                    }else{
                                        ClickLog.report("65", "0");
                                    }
                                }
                                unsubscribe(mTitle, btn_subscribe);
                            } else {
                                //添加订阅操作
                                if (from == 1) {
                                    ClickLog.report("70", "1");
                                } else if (from == 3) {
                                    ClickLog.report("66", "1");
                                } else {
                                    if(TextUtils.isEmpty(type)) {
                                        ClickLog.report("39", "1");
                                    }else{
                                        ClickLog.report("65", "1");
                                    }
                                }
                                // At 50 or more subscribed titles, only a toast is shown and
                                // nothing is added. The click has already been logged by this
                                // point.
                                if (subscribedTitles.size() >= 50) {
                                    AppUtils.showToast("亲，订阅条数过多！");
                                } else {
                                    // The flag, channel add, button label and toast all change
                                    // before any report is sent. The report call's result is not
                                    // checked here.
                                    subscribed = true;
                                    subscribe(mTitle);
                                    btn_subscribe.setText("取消");
                                    btn_subscribe.setBackgroundResource(R.drawable.bg_btn_subscribt_day);
                                    AppUtils.showToast("订阅成功");
                                    if (from == 3) {
                                        StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_REPORT_URL, 16, mTitle, 1, "");
                                    } else if (from == 1) {
                                        StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_REPORT_URL, 11, mTitle, 1, "");
                                    } else if (from == 4) {
                                        //普通订阅获得金币
                                        StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_REPORT_URL, 15, mTitle, 1, type);
                                        // Only the from == 4 path posts to the bonus endpoint, and
                                        // only for an online account. The reply is handled by
                                        // bonusCallback, which only logs it.
                                        if (AccountManager.getInstance(context).isOnLine()) {
                                            SubscribtGetBonusModel mSubscribtGetBonusModel = new SubscribtGetBonusModel();
                                            mSubscribtGetBonusModel.PostSubToGetBonus(context, bonusCallback);
                                        }
                                    } else {
                                        Log.e("tag", "from===>" + from + "  " + mode);
                                        StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_REPORT_URL, 14, mTitle, 1, "");
                                    }
                                }
                            }
                        }
                    });
                }
            }

            // The keyword strip is inflated fresh on each bind, and its horizontal list gets a new
            // SplitWordsAdapter over this row's split words.
            if(viewType==5){
                view = AppUtils.inflateLayout(R.layout.item_subscribt_splitwords);
                HListView hListView = (HListView) view.findViewById(R.id.hListView);
                hListView.setAdapter(new SplitWordsAdapter(newsData.getSplitWords()));
                if (BaseApplication.isNightMode) {
                    hListView.setBackgroundResource(R.color.sub_catagory_night);
                } else {
                    hListView.setBackgroundResource(R.color.sub_hlist_day);
                }
            }else if (viewType == 1) {
                final NoImageViewHolder holder ;
                if(view == null) {
                    view = AppUtils.inflateLayout(R.layout.layout_topnews_item_noimg);
                    holder = new NoImageViewHolder();
                    holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item1);
                    holder.timeLayout = (LinearLayout) view.findViewById(R.id.ll_time);
                    holder.topicText = (TextView) view.findViewById(R.id.tv_topic);
                    holder.sourceText = (TextView) view.findViewById(R.id.tv_source);
                    holder.timeText = (TextView) view.findViewById(R.id.tv_time);
                    holder.line = view.findViewById(R.id.line);
                    holder.closeImage = (ImageView) view.findViewById(R.id.iv_close);
                    holder.picCountText = (TextView) view.findViewById(R.id.tv_istuji);
                    view.setTag(holder);
                } else {
                    holder = (NoImageViewHolder) view.getTag();
                }
                //隐藏关闭按钮
                holder.closeImage.setVisibility(View.GONE);
                if (BaseApplication.isNightMode) {
                    holder.itemLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
                    holder.topicText.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.line.setBackgroundResource(R.drawable.line_backgroud);
                    holder.topicText.setTextColor(Color.BLACK);
                }
                // The saved text-size setting is turned into pixels by DensityUtils and applied
                // with COMPLEX_UNIT_PX, so no second density scaling happens.
                int textSize = PreferenceUtils.getInt(AppUtils.getContext(),
                        "text_size", AppUtils.TEXT_SIZE_MIDDLE);
                holder.topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DensityUtils.getFontSizePx(AppUtils.getContext(), textSize));
                // The highlighted title contains font tags, which Html.fromHtml turns into colored
                // spans. The title text is not HTML-escaped first.
                String source = highlightKeywords(newsData.getTitle(),splitWords);//高亮
                holder.topicText.setText(Html.fromHtml(source));
                holder.sourceText.setText(newsData.getSource());
                TextView timeView;
                // The time label is a child TextView created on the first bind and reused after
                // that, so rebinding a recycled row does not add another label.
                if(holder.timeLayout.getChildCount()>0){
                    timeView = (TextView) holder.timeLayout.getChildAt(0);
                }else{
                    timeView = new TextView(AppUtils.getContext());
                    holder.timeLayout.addView(timeView);
                }
                timeView.setTextSize(10);
                // The same ts rules as the header: a 13-character ts without '-' is parsed as
                // epoch milliseconds, an empty ts uses the date field, and any other ts is passed
                // as a string.
                String time= TextUtils.isEmpty(newsData.getTs())?AppUtils.getRelativeTime(newsData.getDate()):(newsData.getTs().length()==13&&!newsData.getTs().contains("-"))?AppUtils.getRelativeTime(Long.parseLong(newsData.getTs())):AppUtils.getRelativeTime(newsData.getTs());
                timeView.setText(time);
                timeView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                //根据白天和夜晚模式字体颜色更换
                if (BaseApplication.isNightMode) {
                    timeView.setTextColor(context.getResources().getColor(R.color.night_source));
                } else {
                    timeView.setTextColor(context.getResources().getColor(R.color.day_source));
                }

                // The count label appears only when istuji is 1. For example, picnums 8 shows "8"
                // followed by the picture character.
                if(1==newsData.getIstuji()) {
                    holder.picCountText.setVisibility(View.VISIBLE);
                    holder.picCountText.setText(newsData.getPicnums() + "图");
                }else{
                    holder.picCountText.setVisibility(View.GONE);
                }

                view.setVisibility(View.VISIBLE);
                // A new listener holding this bind's position is set on every bind, so a recycled
                // view opens the row it currently shows.
                view.setOnClickListener(new ItemClickListener(position));
            } else if (viewType == 2) {
                final TwoImageViewHolder holder ;
                if(view == null){
                    view = AppUtils.inflateLayout(R.layout.layout_topnews_item);
                    holder = new TwoImageViewHolder();
                    holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item1);
                    holder.timeLayout = (LinearLayout) view.findViewById(R.id.ll_time);
                    holder.timeLayout1 = (LinearLayout) view.findViewById(R.id.ll_time1);
                    holder.topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
                    holder.bottomLayout= (LinearLayout) view.findViewById(R.id.ll_bottom);
                    holder.topicText = (TextView) view.findViewById(R.id.tv_topic);
                    holder.sourceText = (TextView) view.findViewById(R.id.tv_source);
                    holder.sourceText1 = (TextView) view.findViewById(R.id.tv_source1);
                    holder.timeText = (TextView) view.findViewById(R.id.tv_time);
                    holder.timeText1 = (TextView) view.findViewById(R.id.tv_time1);
                    holder.image = (ImageView) view.findViewById(R.id.iv);
                    holder.line = view.findViewById(R.id.line);
                    holder.closeImage = (ImageView) view.findViewById(R.id.iv_close);
                    holder.closeImage1 = (ImageView) view.findViewById(R.id.iv_close1);
                    holder.imageCountText = (TextView) view.findViewById(R.id.tv_image_number);
                    view.setTag(holder);
                } else {
                    holder = (TwoImageViewHolder) view.getTag();
                }
                //隐藏关闭按钮
                holder.closeImage.setVisibility(View.GONE);
                holder.closeImage1.setVisibility(View.GONE);

                if (BaseApplication.isNightMode) {
                    holder.itemLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.sourceText1.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.timeText1.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
                    holder.topicText.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.sourceText1.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.timeText1.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.line.setBackgroundResource(R.drawable.line_backgroud);
                    holder.topicText.setTextColor(Color.BLACK);
                }

                //静态计算图片的宽高
                float scale = context.getResources().getDisplayMetrics().density;
                int screenWidth = ScreenUtils.getScreenWidth(context);
                ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
                lp.width = (screenWidth - (int) (41 * scale)) * 57 / 167;
                lp.height = lp.width * 5 / 7;
                holder.image.setLayoutParams(lp);

                int textSize = PreferenceUtils.getInt(AppUtils.getContext(),
                        "text_size", AppUtils.TEXT_SIZE_MIDDLE);
                holder.topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DensityUtils.getFontSizePx(AppUtils.getContext(), textSize));

                String source = highlightKeywords(newsData.getTitle(),splitWords);//高亮
                holder.topicText.setText(Html.fromHtml(source));

                holder.sourceText.setText(newsData.getSource());

                //计算标题可用宽度并测量行数
                int width = (screenWidth - (int) (41 * scale)) * 110 / 167;
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
                // The title is measured by hand at that width so its line count is known during
                // the bind, before the list lays the row out.
                holder.topicText.measure(widthMeasureSpec, heightMeasureSpec);

                int lineCount1 = holder.topicText.getLineCount();
                //标题少于3行时，在顶部显示时间等。
                if(lineCount1 < 3) {
                    holder.topLayout.setVisibility(View.VISIBLE);
                    //加上下面布局的设置
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                    params.height = 0;
                    params.setMargins(0,0,0, 0);
                    holder.bottomLayout.setLayoutParams(params);
                    holder.bottomLayout.setVisibility(View.INVISIBLE);
                }else {
                    holder.topLayout.setVisibility(View.INVISIBLE);
                    //加上下面布局的设置
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.setMargins(0,10,0, 0);
                    holder.bottomLayout.setLayoutParams(params);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    holder.topicText.setMaxLines(3);
                }

                String time = TextUtils.isEmpty(newsData.getTs())?AppUtils.getRelativeTime(newsData.getDate()):(newsData.getTs().length()==13&&!newsData.getTs().contains("-"))?AppUtils.getRelativeTime(Long.parseLong(newsData.getTs())):AppUtils.getRelativeTime(newsData.getTs());

                TextView timeView;
                if (holder.timeLayout.getChildCount()>0){
                    timeView = (TextView) holder.timeLayout.getChildAt(0);
                }else{
                    timeView = new TextView(AppUtils.getContext());
                    holder.timeLayout.addView(timeView);
                }
                timeView.setTextSize(10);
                timeView.setText(time);
                timeView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                // The second time label, in the alternate block, gets the same text, so whichever
                // block is visible shows the time.
                TextView timeView1;
                if (holder.timeLayout1.getChildCount()>0){
                    timeView1 = (TextView) holder.timeLayout1.getChildAt(0);
                }else{
                    timeView1= new TextView(AppUtils.getContext());
                    holder.timeLayout1.addView(timeView1);
                }
                timeView1.setTextSize(10);
                timeView1.setText(time);
                timeView1.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));


                if (BaseApplication.isNightMode) {
                    timeView.setTextColor(context.getResources().getColor(R.color.night_source));
                } else {
                    timeView.setTextColor( context.getResources().getColor(R.color.day_source));
                }

                // Type 2 is only given to rows with a non-empty image list, so image 0 exists
                // here.
                final  String imgurl = newsData.getImgstr().get(0).getSrc();

                // The URL last loaded is stored in the view's tag under R.id.iv. A recycled view
                // showing the same URL skips the reload and the alpha change.
                if (!imgurl.equals(holder.image.getTag(R.id.iv))) {
                    holder.image.setTag(R.id.iv, imgurl);
                    if (BaseApplication.isNightMode) {
                        ViewHelper.setAlpha(holder.image, .7f);
                        ImageLoader.loadImage(context, holder.image, imgurl, R.drawable.detail_backgroud_night);
                    } else {
                        ViewHelper.setAlpha(holder.image, 1f);
                        ImageLoader.loadImage(context, holder.image, imgurl, R.drawable.detail_backgroud);
                    }
                }

                // Builds a rounded black background with alpha 153 for the picture-count label.
                GradientDrawable mDrawable_round = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153);
                ShapeUtils.setBackground(holder.imageCountText, mDrawable_round);
                if(1==newsData.getIstuji()) {
                    holder.imageCountText.setVisibility(View.VISIBLE);
                    holder.imageCountText.setText(newsData.getPicnums() + "图");
                }else{
                    holder.imageCountText.setVisibility(View.GONE);
                }

                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new ItemClickListener(position));

            } else if(viewType ==3){
                // The three thumbnails are sized only when the view is inflated. Recycled views
                // keep the size computed then.
                final ThreeImageViewHolder holder ;
                if(view == null){
                    view = AppUtils.inflateLayout(R.layout.layout_topnews3_item);
                    holder = new ThreeImageViewHolder();
                    holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
                    holder.imagesLayout = (RelativeLayout) view.findViewById(R.id.rl_iv_three);
                    holder.topicText = (TextView) view.findViewById(R.id.tv_topic);
                    holder.sourceText = (TextView) view.findViewById(R.id.tv_source);
                    holder.timeText = (TextView) view.findViewById(R.id.tv_time);
                    holder.timeLayout = (LinearLayout) view.findViewById(R.id.ll_time);
                    holder.image1 = (ImageView) view.findViewById(R.id. iv1);
                    holder.image2 = (ImageView) view.findViewById(R.id.iv2);
                    holder.image3 = (ImageView) view.findViewById(R.id.iv3);
                    holder.closeImage = (ImageView) view.findViewById(R.id.iv_close);
                    holder.thirdImageLayout = (RelativeLayout) view.findViewById(R.id.rl_iv_three);
                    holder.imageCountText = (TextView) view.findViewById(R.id.tv_image_news_number);
                    //静态计算图片的宽高
                    float scale = context.getResources().getDisplayMetrics().density;
                    // The context is cast to Activity to read the display size, so this adapter
                    // must be built with an Activity context to show three-image rows.
                    int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                    int screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

                    ViewGroup.LayoutParams lp = holder.image1.getLayoutParams();
                    // Each thumbnail takes a third of the width left after 33dp. For example, at
                    // 1080px and density 3: (1080 - 99) / 3 = 327 wide, and 327 * 5 / 7 = 233
                    // high.
                    lp.width = (screenWidth - (int) (33.0 * scale)) / 3;
                    lp.height = lp.width * 5 / 7;
                    holder.image1.setLayoutParams(lp);

                    lp = holder.image2.getLayoutParams();
                    lp.width = (screenWidth - (int) (33.0 * scale)) / 3;
                    lp.height = lp.width * 5 / 7;
                    holder.image2.setLayoutParams(lp);

                    lp = holder.thirdImageLayout.getLayoutParams();
                    lp.width = (screenWidth - (int) (33.0 * scale)) / 3;
                    lp.height = lp.width * 5 / 7;
                    holder.thirdImageLayout.setLayoutParams(lp);

                    holder.line = view.findViewById(R.id.line);
                    view.setTag(holder);
                } else {
                    holder = (ThreeImageViewHolder) view.getTag();
                }
                //隐藏关闭按钮
                holder.closeImage.setVisibility(View.GONE);

                if (BaseApplication.isNightMode) {
                    holder.itemLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.line.setBackgroundResource(R.drawable.line_backgroud);
                }

                if (BaseApplication.isNightMode) {
                    holder.topicText.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
                } else {
                    holder.topicText.setTextColor(Color.BLACK);
                }

                // All three images are made visible on every bind, whatever a recycled view showed
                // before.
                holder.image1.setVisibility(View.VISIBLE);
                holder.image2.setVisibility(View.VISIBLE);
                holder.image3.setVisibility(View.VISIBLE);

                if(newsData!=null){
                    int textSize = PreferenceUtils.getInt(AppUtils.getContext(),
                            "text_size", AppUtils.TEXT_SIZE_MIDDLE);
                    holder.topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            DensityUtils.getFontSizePx(AppUtils.getContext(), textSize));

                    String source = highlightKeywords(newsData.getTitle(),splitWords);//高亮
                    holder.topicText.setText(Html.fromHtml(source));

                    holder.sourceText.setText(newsData.getSource());

                    TextView timeView;
                    if(holder.timeLayout.getChildCount()>0){
                        timeView = (TextView) holder.timeLayout.getChildAt(0);
                    }else{
                        timeView = new TextView(AppUtils.getContext());
                        holder.timeLayout.addView(timeView);
                    }
                    timeView.setTextSize(10);
                    String time= TextUtils.isEmpty(newsData.getTs())?AppUtils.getRelativeTime(newsData.getDate()):(newsData.getTs().length()==13&&!newsData.getTs().contains("-"))?AppUtils.getRelativeTime(Long.parseLong(newsData.getTs())):AppUtils.getRelativeTime(newsData.getTs());
                    timeView.setText(time);
                    timeView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));


                    //根据白天和夜晚模式字体颜色更换
                    if (BaseApplication.isNightMode) {
                        timeView.setTextColor(context.getResources().getColor(R.color.night_source));
                    } else {
                        timeView.setTextColor(context.getResources().getColor(R.color.day_source));
                    }

                    // getItemViewType already gives type 3 only when there are at least three
                    // images, so this check matches that rule.
                    if(newsData.getImgstr().size()>=3){
                        final  String imgurl_01 = newsData.getImgstr().get(0).getSrc();
                        // Each image view remembers its own URL under its own id, so each of the
                        // three thumbnails reloads on its own only when its URL changes.
                        if (!imgurl_01.equals(holder.image1.getTag(R.id.iv1))) {
                            holder.image1.setTag(R.id.iv1, imgurl_01);
                            if (BaseApplication.isNightMode) {
                                ViewHelper.setAlpha(holder.image1, .7f);
                                ImageLoader.loadImage(context, holder.image1, imgurl_01, R.drawable.detail_backgroud_night);
                            } else {
                                ViewHelper.setAlpha(holder.image1, 1f);
                                ImageLoader.loadImage(context, holder.image1, imgurl_01, R.drawable.detail_backgroud);
                            }
                        }
                        final  String imgurl_02 = newsData.getImgstr().get(1).getSrc();
                        if (!imgurl_02.equals(holder.image2.getTag(R.id.iv2))) {
                            holder.image2.setTag(R.id.iv2, imgurl_02);
                            if (BaseApplication.isNightMode) {
                                ViewHelper.setAlpha(holder.image2, .7f);
                                ImageLoader.loadImage(context, holder.image2, imgurl_02, R.drawable.detail_backgroud_night);
                            } else {
                                ViewHelper.setAlpha(holder.image2, 1f);
                                ImageLoader.loadImage(context, holder.image2, imgurl_02, R.drawable.detail_backgroud);
                            }
                        }

                        final  String imgurl_03 = newsData.getImgstr().get(2).getSrc();
                        if (!imgurl_03.equals(holder.image3.getTag(R.id.iv3))) {
                            holder.image3.setTag(R.id.iv3, imgurl_03);
                            if (BaseApplication.isNightMode) {
                                ViewHelper.setAlpha(holder.image3, .7f);
                                ImageLoader.loadImage(context, holder.image3, imgurl_03, R.drawable.detail_backgroud_night);
                            } else {
                                ViewHelper.setAlpha(holder.image3, 1f);
                                ImageLoader.loadImage(context, holder.image3, imgurl_03, R.drawable.detail_backgroud);
                            }
                        }
                    }

                    GradientDrawable mDrawable_round = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153);
                    ShapeUtils.setBackground(holder.imageCountText, mDrawable_round);
                    if(1==newsData.getIstuji()) {
                        holder.imageCountText.setVisibility(View.VISIBLE);
                        holder.imageCountText.setText(newsData.getPicnums() + "图");
                    }else{
                        holder.imageCountText.setVisibility(View.GONE);
                    }

                    view.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new ItemClickListener(position));
                }


            } else if(viewType == 6){//视频类型 大视频图文
                // The large video card shows the cover at 16:9 across the width minus 24dp. For
                // example, at 1080px and density 3: 1080 - 72 = 1008 wide and 1008 * 9 / 16 = 567
                // high.
                final VideoViewHolder holder ;
                if(view == null){
                    holder = new VideoViewHolder();
                    view = AppUtils.inflateLayout(R.layout.layout_topnews_video_item);
                    holder.videoImage = (ImageView) view.findViewById(R.id.iv_video);
                    holder.playIcon = (ImageView) view.findViewById(R.id.iv_stop);
                    holder.titleText = (TextView) view.findViewById(R.id.tv_title);
                    holder.sourceText = (TextView) view.findViewById(R.id.tv_news_source);
                    holder.dateText = (TextView) view.findViewById(R.id.tv_news_date);
                    holder.durationText = (TextView) view.findViewById(R.id.tv_news_time);

                    holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
                    holder.timeLayout = (LinearLayout) view.findViewById(R.id.layout_time);
                    holder.videoLayout = (RelativeLayout) view.findViewById(R.id.layout_video);
                    holder.line = view.findViewById(R.id.view_line);

                    holder.closeImage = (ImageView) view.findViewById(R.id.iv_close);

                    view.setTag(holder);
                } else {
                    holder = (VideoViewHolder) view.getTag();
                }
                //隐藏关闭按钮
                holder.closeImage.setVisibility(View.GONE);

                float scale = context.getResources().getDisplayMetrics().density;
                int screenWidth = ScreenUtils.getScreenWidth(context)- (int) (24*scale);
                ViewGroup.LayoutParams lp = holder.videoLayout.getLayoutParams();
                lp.width = screenWidth;
                lp.height = screenWidth * 9/16;
                holder.videoLayout.setLayoutParams(lp);
                NewsSearchInfo.NewsData newsData_one = newsList.get(position);
                List<Image> imgs = newsData_one.getImgstr();
                String imgSrc = "";
                // A missing or empty image list leaves the cover source as an empty string, and
                // that value goes to loadVideoImage.
                if(imgs!=null&&imgs.size()>0){
                    imgSrc = imgs.get(0).getSrc();
                }
                if (BaseApplication.isNightMode) {
                    ViewHelper.setAlpha(holder.videoImage, .7f);
                    holder.rootLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                    holder.line.setBackgroundColor(AppUtils.getColor(R.color.night_line));
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.durationText.setTextColor(context.getResources().getColor(R.color.night_source));
                    ImageLoader.loadVideoImage(context, holder.videoImage, imgSrc, R.drawable.detail_backgroud_night);
                } else {
                    ViewHelper.setAlpha(holder.videoImage, 1.7f);
                    holder.rootLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                    holder.line.setBackgroundColor(AppUtils.getColor(R.color.day_line));
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.durationText.setTextColor(context.getResources().getColor(R.color.day_source));
                    ImageLoader.loadVideoImage(context, holder.videoImage, imgSrc, R.drawable.detail_backgroud);
                }



                holder.titleText.setText(newsData_one.getTitle());
                // This passes the stored size to setTextSize without a unit, so Android reads it
                // as sp. Other rows convert it to pixels through DensityUtils first.
                holder.titleText.setTextSize(PreferenceUtils.getInt(AppUtils.getContext(),"text_size", AppUtils.TEXT_SIZE_MIDDLE));
                holder.sourceText.setText(newsData_one.getSource());
                // videoalltime is turned into display text by TimeFormatter and shown over the
                // cover on the same rounded translucent background used for picture counts.
                holder.durationText.setText(TimeFormatter.formatDuration(newsData_one.getVideoalltime()));
                GradientDrawable mDrawable_round = ShapeUtils.createRoundedAlphaDrawable(context.getResources().getColor(R.color.black), 10, 153);
                ShapeUtils.setBackground(holder.durationText, mDrawable_round);

                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new ItemClickListener(position));
            }else if(viewType==7){//小视频样式 新闻 列表里显示
                final SmallVideoViewHolder holder ;
                if(view == null){
                    holder = new SmallVideoViewHolder();
                    LayoutInflater mInflater = LayoutInflater.from( context);
                    view = mInflater.inflate(R.layout.layout_topnews_video_small_item,parent,false);
                    holder.topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
                    holder.bottomLayout= (LinearLayout) view.findViewById(R.id.ll_bottom);
                    holder.videoImage = (ImageView) view.findViewById(R.id.iv_video);
                    holder.playIcon = (ImageView) view.findViewById(R.id.iv_stop);
                    holder.titleText = (TextView) view.findViewById(R.id.tv_title);
                    holder.sourceText = (TextView) view.findViewById(R.id.tv_news_source);
                    holder.sourceText1 = (TextView) view.findViewById(R.id.tv_news_source1);
                    holder.dateText = (TextView) view.findViewById(R.id.tv_news_date);
                    holder.dateText1 = (TextView) view.findViewById(R.id.tv_news_date1);
                    holder.commentText = (TextView) view.findViewById(R.id.tv_comment);
                    holder.commentText1 = (TextView) view.findViewById(R.id.tv_comment1);
                    holder.readText = (TextView) view.findViewById(R.id.tv_read);
                    holder.readText1 = (TextView) view.findViewById(R.id.tv_read1);
                    holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
                    holder.timeLayout = (LinearLayout) view.findViewById(R.id.layout_time);
                    holder.timeLayout1 = (LinearLayout) view.findViewById(R.id.layout_time1);
                    holder.videoLayout = (RelativeLayout) view.findViewById(R.id.layout_video);
                    holder.line = view.findViewById(R.id.view_line);
                    holder.closeImage = (ImageView) view.findViewById(R.id.iv_close);
                    holder.closeImage1 = (ImageView) view.findViewById(R.id.iv_close1);
                    view.setTag(holder);
                } else {
                    holder = (SmallVideoViewHolder) view.getTag();
                }

                float scale = context.getResources().getDisplayMetrics().density;
                int screenWidth = ScreenUtils.getScreenWidth(context);
                // The thumbnail uses the same 57/167 split and 7:5 ratio as type 2, so small video
                // rows line up with one-image rows.
                ViewGroup.LayoutParams lp = holder.videoImage.getLayoutParams();
                lp.width = (screenWidth - (int) (41 * scale)) * 57 / 167;
                lp.height = lp.width * 5 / 7;
                holder.videoImage.setLayoutParams(lp);

                NewsSearchInfo.NewsData newsData_one = newsList.get(position);
                List<Image> imgs = newsData_one.getImgstr();
                String imgSrc = "";
                if(imgs!=null&&imgs.size()>0){
                    imgSrc = imgs.get(0).getSrc();
                }
                //根据白天和夜晚模式字体颜色更换
                if (BaseApplication.isNightMode) {
                    ViewHelper.setAlpha(holder.videoImage, .7f);
                    holder.rootLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
                    holder.line.setBackgroundColor(AppUtils.getColor(R.color.night_line));
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.sourceText1.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.readText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.readText1.setTextColor(context.getResources().getColor(R.color.night_source));

                    holder.commentText.setTextColor(context.getResources().getColor(R.color.night_source));
                    holder.commentText1.setTextColor(context.getResources().getColor(R.color.night_source));

                    holder.closeImage.setImageResource(R.drawable.news_close_night);
                    ImageLoader.loadSmallVideoImage(context, holder.videoImage, imgSrc, R.drawable.detail_backgroud_night);
                } else {
                    ViewHelper.setAlpha(holder.videoImage, 1.7f);
                    holder.rootLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
                    holder.titleText.setTextColor(Color.BLACK);
                    holder.line.setBackgroundColor(AppUtils.getColor(R.color.day_line));
                    holder.sourceText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.sourceText1.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.readText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.readText1.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.commentText.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.commentText1.setTextColor(context.getResources().getColor(R.color.day_source));
                    holder.closeImage.setImageResource(R.drawable.news_close_day);
                    ImageLoader.loadSmallVideoImage(context, holder.videoImage, imgSrc, R.drawable.detail_backgroud);
                }
                holder.titleText.setText(newsData_one.getTitle());
                //计算标题可用宽度并测量行数
                int width = (screenWidth - (int) (41 * scale)) * 110 / 167;
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
                holder.titleText.measure(widthMeasureSpec, heightMeasureSpec);

                int lineCount1 = holder.titleText.getLineCount();
                //标题少于3行时，在顶部显示时间等。
                if(lineCount1 < 3) {
                    holder.topLayout.setVisibility(View.VISIBLE);
                    //加上下面布局的设置
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                    params.height = 0;
                    params.setMargins(0,0,0, 0);
                    holder.bottomLayout.setLayoutParams(params);
                    holder.bottomLayout.setVisibility(View.INVISIBLE);
                }else {
                    holder.topLayout.setVisibility(View.INVISIBLE);
                    //加上下面布局的设置
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.setMargins(0,10,0, 0);
                    holder.bottomLayout.setLayoutParams(params);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    holder.titleText.setMaxLines(3);
                }
                // Both time blocks are filled, so the information shows whichever block the
                // line-count check left visible.
                bindTime(newsData_one,holder.timeLayout,holder.dateText);
                bindTime(newsData_one,holder.timeLayout1,holder.dateText1);
                int textSize = PreferenceUtils.getInt(AppUtils.getContext(),"text_size", AppUtils.TEXT_SIZE_MIDDLE);
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getFontSizePx(context,textSize));
                holder.sourceText.setText(newsData_one.getSource());
                holder.sourceText1.setText(newsData_one.getSource());

                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new ItemClickListener(position));
                holder.closeImage.setVisibility(View.GONE);
                holder.closeImage1.setVisibility(View.GONE);
            }
        }
        return view;
    }


    /**
     * Type 7 rows are video rows, so calls from getView take the first branch: it clears the
     * block, hides the given date text and adds one styled tag view.
     */
    @SuppressLint("ResourceAsColor")
    private void bindTime(NewsSearchInfo.NewsData newsData_one,LinearLayout timeLayout,TextView timeExt) {
        if("1".equals(newsData_one.getIsvideo())){//视频强制不显示时间
            // All children are removed before the tag is added, so repeated binds of a recycled
            // row leave one tag, not a growing stack.
            timeLayout.removeAllViews();
            timeExt.setVisibility(View.GONE);
            TextView comments = new TextView(AppUtils.getContext());
            comments.setTextSize(8);
            AppUtils.setTagStyle(comments, 2, BaseApplication.isNightMode);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,0,3,0);
            timeLayout.addView(comments, lp);
        }else {
            // A non-empty ts is parsed as a long here without the 13-character check used
            // elsewhere. An empty ts uses the date field.
            String time= TextUtils.isEmpty(newsData_one.getTs())?AppUtils.getRelativeTime(newsData_one.getDate()):AppUtils.getRelativeTime(Long.parseLong(newsData_one.getTs()));
            TextView timeTextView;
            if(timeLayout.getChildCount()>0){
                timeTextView = (TextView) timeLayout.getChildAt(0);
            }else{
                timeTextView = new TextView(AppUtils.getContext());
                timeLayout.addView(timeTextView);
            }
            timeTextView.setTextSize(10);
            timeTextView.setText(time);
            timeTextView.setBackgroundColor(AppUtils.getColor(R.color.transparent));
            //根据白天和夜晚模式字体颜色更换
            if (BaseApplication.isNightMode) {
                timeTextView.setTextColor(context.getResources().getColor(R.color.night_source));
            } else {
                timeTextView.setTextColor(context.getResources().getColor(R.color.day_source));
            }

        }
    }

    /**
     * View references for the large video card (type 6). Filled once when the view is inflated and
     * stored in its tag.
     */
    public class VideoViewHolder{
        public View line;
        public ImageView videoImage;
        public ImageView playIcon;
        public TextView titleText;
        public TextView sourceText;
        public TextView dateText;
        public TextView durationText;
        public LinearLayout timeLayout;
        public LinearLayout rootLayout;
        public RelativeLayout videoLayout;
        ImageView closeImage;
    }

    /**
     * View references for three-image rows (type 3). imagesLayout and thirdImageLayout both point
     * to the same view id.
     */
    class ThreeImageViewHolder{
        public LinearLayout timeLayout;
        public View line;
        public LinearLayout itemLayout;
        public RelativeLayout imagesLayout;
        public TextView topicText;
        public TextView sourceText;
        public TextView timeText;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        ImageView closeImage;
        public TextView imageCountText;
        public RelativeLayout thirdImageLayout;
    }

    /**
     * View references for one-image rows (type 2). The fields ending in 1 belong to the alternate
     * block used for titles of three or more lines.
     */
    class TwoImageViewHolder{

        public LinearLayout topLayout;
        public LinearLayout bottomLayout;
        public LinearLayout timeLayout;
        public LinearLayout timeLayout1;
        public LinearLayout itemLayout;
        public View line;
        public TextView topicText;
        public TextView sourceText;
        public TextView sourceText1;
        public TextView timeText;
        public TextView timeText1;
        public ImageView image;
        ImageView closeImage, closeImage1;
        public TextView imageCountText;

    }

    /**
     * View references for text-only rows (type 1).
     */
    class NoImageViewHolder {
        public LinearLayout timeLayout;
        public LinearLayout itemLayout;
        public View line;
        public TextView topicText;
        public TextView sourceText;
        public TextView timeText;
        public TextView picCountText;
        ImageView closeImage;

    }

    /**
     * Shows the spinner again and requests the page. The footer's flags stay as they are until
     * appendNews updates them and refreshes the list.
     */
    class LoadMoreRetryListener implements View.OnClickListener {

        LoadMoreViewHolder holder;
        public LoadMoreRetryListener(LoadMoreViewHolder holder){
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            holder.container.setVisibility(View.VISIBLE);
            holder.errorText.setVisibility(View.GONE);
            listener.onLoadMore();
        }
    }

    /**
     * View references for the small video card (type 7). The fields ending in 1 belong to the
     * alternate block used for long titles.
     */
    public class SmallVideoViewHolder{
        public View line;
        public ImageView videoImage;
        public ImageView playIcon;
        public TextView titleText,readText,readText1,sourceText,sourceText1,commentText,commentText1,dateText,dateText1;
        public LinearLayout timeLayout,timeLayout1,rootLayout,topLayout,bottomLayout;
        public RelativeLayout videoLayout;
        public ImageView closeImage,closeImage1;


    }



    //订阅
    private void subscribe(String tile) {
        //id 为处理后的小写标题
        TitleInfo titleInfo = new TitleInfo(NumberUtils.normalize(tile).toLowerCase(), tile, "", 1, type);
        // contains and indexOf match entries through TitleInfo.equals. When one matches, that
        // existing entry is taken out of channelTitles and reused with selected 1 and columntype
        // 0. Otherwise the new entry gets columntype 1.
        if (channelTitles != null && channelTitles.size() > 0
                && channelTitles.contains(titleInfo)) {
            int index = channelTitles.indexOf(titleInfo);
            titleInfo = channelTitles.remove(index);
            Log.e("tag", "constant=====>");
            titleInfo.setSelected(1);
            titleInfo.setColumntype(0);
        } else {
            titleInfo.setColumntype(1);
        }
        titleInfo.setShowbadge(true);

        //根据频道状态选择添加模式
        int modeNum = 2 ;

        // The add mode starts at 2, becomes 3 when an area is configured and the city channel is
        // shown, and becomes 1 when exactly one channel is selected. The single-channel check runs
        // last, so it wins.
        ChannelManager.getInstance(context);
        if(ChannelManager.isAreaConfigured()){
            boolean cityChannelShown = ChannelManager.getInstance(context).isCityChannelShown();
            if(cityChannelShown){
                modeNum = 3 ;
            }
        }

        List<TitleInfo> mTitleList = ChannelManager.getInstance(context).getSelectedChannels();
        if(mTitleList!=null&&mTitleList.size()==1){
            modeNum = 1 ;
        }

        // The entry built above, badge set, is handed to ChannelManager with the chosen mode.
        channelManager.addChannel(titleInfo, modeNum);
    }


    /**
     * The channel is removed by a TitleInfo that carries only the name. The button and flag are
     * reset before the report is sent.
     */
    protected void unsubscribe(String tile, TextView btn_subscribe) {
        subscribed = false;
        AppUtils.showToast("取消订阅");
        TitleInfo titleInfo = new TitleInfo();
        titleInfo.setName(tile);
        channelManager.removeChannel(titleInfo);
        btn_subscribe.setText("订阅");
        btn_subscribe.setBackgroundResource(R.drawable.bg_btn_subscribt_day);

        // Report codes follow the same mapping from from as subscribe (16, 11, 15 or 14), with
        // action 0 instead of 1.
        if (from == 3) {
            StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_REPORT_URL, 16, tile, 0, "");
        } else if (from == 1) {
            StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_REPORT_URL, 11, tile, 0, "");
        }else if (from == 4) {
            StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_REPORT_URL, 15, tile, 0, type);
        } else {
            StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_REPORT_URL, 14, tile, 0, "");
        }
    }

    //逐个高亮标题中的关键词，关注界面不高亮
    public String highlightKeywords(String source, List<String> keywords) {
        Log.e("tag", "source==>" + source);
        // Keywords are applied one after another, each to the previous result. For example,
        // keywords ["a", "b"] wrap every "a" first and then every "b" in that output. In mode 2
        // the title is returned unchanged.
        if (mode != 2) {
            for (int i = 0; i < keywords.size(); i++) {
                source = highlightKeyword(source, keywords.get(i));
            }
        }
        return source;
    }

    //忽略大小写，用字体颜色标出关键词
    public String highlightKeyword(String source, String keyword) {
        // Pattern.quote makes the keyword match literally and (?i) ignores case. For example,
        // source "Apple apple" with keyword "APPLE" gives both words wrapped in red font tags,
        // keeping their original case.
        String result = source;
        try {
            String regex = "(?i)" + Pattern.quote(keyword);
            StringBuffer buffer = new StringBuffer();
            Matcher matcher = Pattern.compile(regex).matcher(source);
            // Matcher.quoteReplacement keeps any '$' or '\' in the matched text literal. Night
            // mode uses a blue tag and continue skips the day replacement.
            while (matcher.find()) {
                if (BaseApplication.isNightMode) {
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement("<font color=#55A9EA>" + matcher.group() + "</font>"));
                    continue;
                }
                matcher.appendReplacement(buffer, Matcher.quoteReplacement("<font color=red>" + matcher.group() + "</font>"));
            }
            // appendTail adds the text after the last match. Any exception leaves result as the
            // original source.
            matcher.appendTail(buffer);
            result = buffer.toString();
            Log.i("Utils", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the adapter's live list, not a copy, so changes made by the caller show up in the
     * adapter.
     */
    public List<NewsSearchInfo.NewsData> getNewsList() {
        return newsList;
    }



    /**
     * Holds the footer's spinner container and message text. Stored in the footer view's tag.
     */
    public  class LoadMoreViewHolder{
        public View container;
        public TextView errorText;
    }

    /**
     * Implemented by the screen that fetches the next page and passes it to appendNews.
     */
    public interface LoadMoreListener{
        void onLoadMore();
    }

    /*
     *
     * 订阅获取金币接口回调
     *
     * */
    private Callback<SimpleHttpResposeEntity> bonusCallback = new Callback<SimpleHttpResposeEntity>() {
        @Override
        public void onResponse(Call<SimpleHttpResposeEntity> call, Response<SimpleHttpResposeEntity> response) {
            // Only logs the outcome: the body's string form, or an empty string when there is no
            // response or no body.
            String content = "";
            if (null != response) {
                SimpleHttpResposeEntity info = response.body();
                if (null != info) {
                    content = info.toString();
                }
            }
            LogUtils.debug(content);
        }

        @Override
        public void onFailure(Call<SimpleHttpResposeEntity> call, Throwable t) {
            // A failed bonus request is only logged, and the subscription already made is left as
            // it is.
            LogUtils.error("", t);
        }
    };


    /**
     * Shows the split words as tappable chips. Each tap starts a new search for that word.
     */
    @SuppressLint("ResourceAsColor")
    class SplitWordsAdapter extends BaseAdapter{

        List<String> words;

        public SplitWordsAdapter(List<String> words){
            this.words = words;
        }
        @Override
        public int getCount() {
            // Throws if the word list is null. The view-type check only builds this adapter for a
            // non-null, non-empty list.
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed through this method, and getView reads words directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each chip is inflated new on every call, and the convertView is not reused.
            View view = AppUtils.inflateLayout(R.layout.item_horizontal_splitword);
            TextView textView = (TextView) view.findViewById(R.id.txt_word);
            final String keyword = words.get(position);
            textView.setText(keyword);
            if (BaseApplication.isNightMode) {
                textView.setBackgroundResource(R.drawable.text_sharp_gray);
                textView.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
            } else {
                textView.setBackgroundResource(R.drawable.text_sharp_white);
                textView.setTextColor(context.getResources().getColor(R.color.news_source_day));
            }
            // The context is cast to Activity to start the search screen and apply the slide
            // transition, so it must be an Activity.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击搜索关键词
                    ClickLog.report("63",null);
                    Intent i = new Intent(context, HotWordSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key", keyword);//关键词
                    // from 3 and type 0 are passed to HotWordSearchActivity along with the word.
                    bundle.putInt("from", 3); //来自新闻搜索结果 再次搜索
                    bundle.putInt("type", 0);
                    i.putExtras(bundle);
                    ((Activity) context).startActivity(i);
                    ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
            });
            return view;
        }
    }

    /**
     * Keeps the row position from bind time and reads the row again only when the view is clicked.
     */
    class ItemClickListener implements  View.OnClickListener {

        int position;

        public ItemClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A null image list gives an empty copy. The images are copied into new Image
            // objects, and the same copy is passed as both image lists.
            NewsSearchInfo.NewsData newsEntity = (NewsSearchInfo.NewsData) getItem(position);
            TopNewsInfo topNewsInfo = null;
            List<Image> imgstr = newsEntity.getImgstr();
            List<Image> lbimg = new ArrayList<>();
            for(int i = 0; imgstr != null && i < imgstr.size(); i++){//复制图片数据
                Image image = imgstr.get(i);
                lbimg.add(new Image(image.getImgwidth(), image.getImgheight(), image.getSrc()));
            }
            topNewsInfo = new TopNewsInfo(newsEntity.getDate(), 0,
                    lbimg, lbimg,
                    lbimg.size(), "",
                    newsEntity.getSource(), "", newsEntity.getTitle(),
                    "search", newsEntity.getUrl(),
                    0, 0, 0, 0,
                    "-1", "", newsEntity.getPreload());

            // The source string for the detail screen is "subscribe" only when from is 2, and
            // "search" otherwise.
            String whichType = "search";
            if (from == 2) {
                whichType = "subscribe";
            }
            topNewsInfo.setIstuji(newsEntity.getIstuji());
            topNewsInfo.setPicnums(newsEntity.getPicnums());

            // For video rows, the image lists passed to the constructor are replaced with a single
            // image carrying only the first image's src.
            if ("1".equals(newsEntity.getIsvideo())) {

                topNewsInfo.setVideo_link(newsEntity.getVideo_link());
                topNewsInfo.setVideonews(""+newsEntity.getIsvideo());
                topNewsInfo.setVideoalltime(newsEntity.getVideoalltime());
                topNewsInfo.setComment_count(newsEntity.getComment_count());
                if (newsEntity.getImgstr() != null && newsEntity.getImgstr().size() > 0) {
                    List<Image> imgstrs = new ArrayList<>();
                    Image image = new Image();
                    image.setSrc(newsEntity.getImgstr().get(0).getSrc());
                    imgstrs.add(image);
                    topNewsInfo.setLbimg(imgstrs);
                }

                // preload 0 opens the regular news detail. Any other preload value opens the video
                // detail screen with the flag true.
                if(newsEntity.getPreload()==0){
                    NewsJumpUtils.openNewsDetail(context, topNewsInfo, position + "",
                            whichType,"videoList");
                }else{
                    NewsJumpUtils.openVideoDetail(context, topNewsInfo, true, position + "",
                            whichType,"videoList");
                }
            } else {
                // Rows with istuji 1 open the gallery detail, and all other non-video rows open
                // the regular news detail with the "NewsSearch" label.
                if(newsEntity.getIstuji() == 1){
                        NewsJumpUtils.openGalleryDetail(context, topNewsInfo, position+"",
                            whichType,"NewsSearch");
                }else{
                        NewsJumpUtils.openNewsDetail(context,topNewsInfo, position+"",
                            whichType,"NewsSearch");
                }
            }
        }
    }

}
