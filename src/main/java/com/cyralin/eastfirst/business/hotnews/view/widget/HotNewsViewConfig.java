/*
 * Builds the hot-news ranking panel in code and fills it from HotNewsRepository. init lays out
 * three stacked areas: a one-row grid of tabs ("all" plus up to four subscribed channels), a row
 * of three time-range labels, and a list with a LoadingView laid over it. Clicking a tab changes
 * the static selectedType, and clicking a range changes mRangeIndex. Either change calls loadData,
 * which requests that channel-and-range pair and refills the shared mNewsList. init must run
 * before loadData does anything. Because selectedType is static, every instance shares one
 * selected channel.
 */
package com.cyralin.eastfirst.business.hotnews.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.hotnews.adapter.HotNewsAdapter;
import com.cyralin.eastfirst.business.hotnews.adapter.NewsTitleAdapter;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.hotnews.remote.hotlist.HotNewsRepository;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 热文排行页：上方是频道标签（“全部”+ 已订阅频道）和时间范围（实时/七天/三十天），下方是排行列表。
 * 切换标签或时间范围即重新请求排行。
 */
public class HotNewsViewConfig extends LinearLayout {

    /** 当前选中的频道类型，“全部”对应 toutiao */
    public static String selectedType = "toutiao";

    /** 可在排行页显示的频道数（不含“全部”） */
    private static final int MAX_CHANNELS = 4;

    private Context mContext;
    private GridView mTitleGrid;
    private NewsTitleAdapter mTitleAdapter;
    /**
     * Holds the tabs shown in the grid. The first entry is always the "all" tab, and at most
     * MAX_CHANNELS subscribed channels follow it. init rebuilds it from scratch.
     */
    private final List<TitleInfo> mTitles = new ArrayList<>();
    private LinearLayout mRangeLayout;
    private final List<TextView> mRangeViews = new ArrayList<>();
    /**
     * These URLs are in the same order as the labels in init, so mRangeIndex 1 picks both the
     * seven-day label and the seven-day URL.
     */
    private final String[] mRangeUrls = {ApiUrls.newsRankRealtimeUrl, ApiUrls.newsRankSevenDaysUrl,
            ApiUrls.newsRankThirtyDaysUrl};
    /**
     * Starts at the realtime range. init does not reset it, so building the panel again keeps the
     * chosen range.
     */
    private int mRangeIndex = 0;
    private ListView mListView;
    private HotNewsAdapter mNewsAdapter;
    /**
     * One list instance is passed to every HotNewsAdapter and returned by getNewsList. loadData
     * clears and refills it in place and never replaces it.
     */
    private final List<TopNewsInfo> mNewsList = new ArrayList<>();
    private LoadingView mLoadingView;
    private HotNewsRepository mRepository = new HotNewsRepository();

    public HotNewsViewConfig(Context context) {
        super(context);
        this.mContext = context;
        setOrientation(VERTICAL);
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel. For example, 40 dp at density 1.33
     * gives 53.2 + 0.5 = 53.7, which truncates to 53.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 建立标签、时间范围和列表
     */
    public void init() {
        // Removes the old views and clears the title list so that calling init again does not
        // duplicate the grid, range row or tabs. init does not request data or colour the range
        // row; loadData and updateNightMode do those things.
        removeAllViews();
        mTitles.clear();
        mTitles.add(new TitleInfo("all", mContext.getString(R.string.widget_rank_all), "", 1));
        List<TitleInfo> channels = ChannelManager.getInstance(mContext).getSelectedChannels();
        if (channels != null) {
            for (TitleInfo channel : channels) {
                // The check runs before each add. Starting from size 1 ("all"), channels are added
                // at sizes 1 through 4, and the loop stops once the size reaches 5. That gives
                // four channels at most. Skipped channels do not count toward the limit.
                if (mTitles.size() > MAX_CHANNELS) {
                    break;
                }
                String type = channel.getType();
                // Channels with a null, "toutiao" or "all" type are left out because the "all" tab
                // already stands for toutiao.
                if (type != null && !"toutiao".equals(type) && !"all".equals(type)) {
                    mTitles.add(channel);
                }
            }
        }

        mTitleGrid = new GridView(mContext);
        // Uses one column per tab so all tabs fit in a single row.
        mTitleGrid.setNumColumns(mTitles.size());
        mTitleAdapter = new NewsTitleAdapter(mContext, mTitles);
        mTitleAdapter.setItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleInfo title = (TitleInfo) v.getTag();
                // The "all" tab maps to toutiao. Clicking the tab that is already selected changes
                // nothing and sends no request.
                String type = "all".equals(title.getType()) ? "toutiao" : title.getType();
                if (!type.equals(selectedType)) {
                    selectedType = type;
                    mTitleAdapter.notifyDataSetChanged();
                    loadData();
                }
            }
        });
        mTitleGrid.setAdapter(mTitleAdapter);
        addView(mTitleGrid, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));

        mRangeLayout = new LinearLayout(mContext);
        mRangeLayout.setOrientation(HORIZONTAL);
        int[] rangeNames = {R.string.widget_rank_realtime, R.string.widget_rank_seven_days,
                R.string.widget_rank_thirty_days};
        mRangeViews.clear();
        for (int i = 0; i < rangeNames.length; i++) {
            final int index = i;
            TextView range = new TextView(mContext);
            range.setText(rangeNames[i]);
            range.setGravity(Gravity.CENTER);
            range.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            range.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRangeIndex != index) {
                        mRangeIndex = index;
                        // updateNightMode colours each range label by comparing it with
                        // mRangeIndex. Calling it here moves the highlight to the newly chosen
                        // range.
                        updateNightMode();
                        loadData();
                    }
                }
            });
            mRangeViews.add(range);
            // Gives each label width 0 and weight 1, so the three labels split the row equally.
            mRangeLayout.addView(range, new LayoutParams(0, dp(32), 1));
        }
        addView(mRangeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        android.widget.FrameLayout content = new android.widget.FrameLayout(mContext);
        mListView = new ListView(mContext);
        mNewsAdapter = new HotNewsAdapter(mContext, mNewsList, selectedType);
        mListView.setAdapter(mNewsAdapter);
        content.addView(mListView);
        mLoadingView = new LoadingView(mContext);
        mLoadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // The LoadingView is added after the list, so it is drawn on top of the list in the
        // FrameLayout. Clicking it retries loadData.
        content.addView(mLoadingView);
        // Height 0 with weight 1 lets this area fill whatever height remains below the tab grid
        // and the range row.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * 请求当前频道、当前时间范围的排行
     */
    public void loadData() {
        // A null list means init has not run yet, so there are no views to update.
        if (mListView == null) {
            return;
        }
        // Shows the spinner only when no rows are on screen. When switching tabs or ranges, the
        // old rows stay visible until the reply arrives.
        if (mNewsList.isEmpty()) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.onLoading();
        }
        // Records which channel and range this request is for, so the callback can compare them
        // with the selection at the time the reply arrives.
        final String type = selectedType;
        final int rangeIndex = mRangeIndex;
        mRepository.loadHotNews(mContext, type, mRangeUrls[mRangeIndex], new BaseRxSubscriber<List<TopNewsInfo>>() {
            @Override
            public void onNext(List<TopNewsInfo> list) {
                // Discards a reply if the user switched tab or range after this request was sent.
                // This keeps an older, slower reply from overwriting the current one.
                if (!type.equals(selectedType) || rangeIndex != mRangeIndex) {
                    return;
                }
                mNewsList.clear();
                if (list != null) {
                    mNewsList.addAll(list);
                }
                // Creates a new adapter because HotNewsAdapter receives the channel type in its
                // constructor.
                mNewsAdapter = new HotNewsAdapter(mContext, mNewsList, selectedType);
                mListView.setAdapter(mNewsAdapter);
                mLoadingView.onLoadingSucess();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failure while rows are showing is silent and keeps the old rows. Only an empty
                // list shows the no-network state.
                if (mNewsList.isEmpty()) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.onNonetwork();
                }
            }

            @Override
            public boolean handleData(List<TopNewsInfo> topNewsInfos) {
                return true;
            }
        });
    }

    public List<TopNewsInfo> getNewsList() {
        return mNewsList;
    }

    public void scrollToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    public void updateFontSize() {
        if (mNewsAdapter != null) {
            mNewsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every step either checks for null or loops over mRangeViews, which is empty before init. So
     * this method is harmless to call before init and only sets the background then.
     */
    public void updateNightMode() {
        boolean night = BaseApplication.isNightMode;
        setBackgroundColor(night ? getResources().getColor(R.color.common_bg_white_night) : Color.WHITE);
        for (int i = 0; i < mRangeViews.size(); i++) {
            TextView range = mRangeViews.get(i);
            if (i == mRangeIndex) {
                range.setTextColor(night ? getResources().getColor(R.color.ranks_top_button_bg_night)
                        : getResources().getColor(R.color.main_red_day));
            } else {
                range.setTextColor(night ? getResources().getColor(R.color.tab_title_night)
                        : getResources().getColor(R.color.font_login_black));
            }
        }
        if (mTitleAdapter != null) {
            mTitleAdapter.notifyDataSetChanged();
        }
        if (mNewsAdapter != null) {
            mNewsAdapter.notifyDataSetChanged();
        }
        if (mLoadingView != null) {
            mLoadingView.updateNightView();
        }
    }
}
