/*
 * Builds the video tab: a ViewPager of per-channel fragments under a MagicIndicator title strip,
 * plus a status bar spacer and a loading view. refresh rebuilds everything from
 * VideoChannelManager's channel list and fills three lists that must stay index-aligned. The pager
 * adapter holds titleInfos and fragments by reference, and the navigator adapter reads titles.
 * Theme methods read BaseApplication.isNightMode to pick colors for the strip, indicator,
 * backgrounds and status bar. Selecting a page schedules a player release, and tapping a title
 * both moves the pager and logs a click id.
 */
package com.cyralin.eastfirst.business.video.view.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyralin.common.base.BaseFragment;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.view.fragment.ZhiBoFragment;
import com.cyralin.eastfirst.business.newsdetail.presentation.adapter.NewsFragmentPagerAdapter;
import com.cyralin.eastfirst.business.video.impl.VideoChannelManager;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.fragement.VideoFragment;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.common.view.widget.ext.titles.ColorFlipPagerTitleView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class VideoPagerView extends LinearLayout {

    private FragmentActivity activity;
    private ViewPager viewPager;
    private NewsFragmentPagerAdapter pagerAdapter;
    private MagicIndicator magicIndicator;
    private CommonNavigator commonNavigator;

    private LoadingView loadingView;
    private View statusBar;

    /**
     * Shared by reference with the pager adapter, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<TitleInfo> titleInfos;
    /**
     * Tab labels read by the navigator adapter; entry i names fragments entry i.
     */
    private List<String> titles = new ArrayList<>();
    private List<BaseFragment> fragments;

    private VideoChannelManager titleManager;

    private RelativeLayout rootLayout;
    private View lineView;

    public VideoPagerView(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        titleManager = VideoChannelManager.getInstance(activity);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pager_video, this, true);
        titleInfos = new ArrayList<TitleInfo>();
        fragments = new ArrayList<BaseFragment>();

        // Order matters: each init step looks up views in the inflated layout, and refresh needs
        // the adapter, navigator and loading view that these steps create.
        initStatusBar();
        initViewPager();
        initIndicator();
        initViews();

        refresh();
    }

    public void refresh() {
        refreshRunnable.run();
    }

    private void initStatusBar() {
        statusBar = findViewById(R.id.statusbar);
        ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth(activity);
        // The spacer matches the system status bar height; its params object is edited in place
        // before the first layout.
        lp.height = ScreenUtils.getStatusBarHeight((Context) activity);
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.videoviewpager);
        FragmentManager fm = activity.getSupportFragmentManager();
        pagerAdapter = new NewsFragmentPagerAdapter(activity, fm, fragments, titleInfos);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 初始化标题index
     */
    private void initIndicator() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        commonNavigator = new CommonNavigator(activity);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count comes from titles, not titleInfos, so only channels that got a
                // fragment get a tab.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                colorFlipPagerTitleView.setText(titles.get(index));
                // 17dp is converted to pixels once and passed as COMPLEX_UNIT_PX, so it is not
                // scaled again.
                colorFlipPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(activity, 17));

                // When isNightMode is set the *_night colors are used, otherwise the day colors.
                if (BaseApplication.isNightMode) {
                    colorFlipPagerTitleView.setNormalColor(getResources().getColor(R.color.found_radio_text_night));
                    colorFlipPagerTitleView.setSelectedColor(getResources().getColor(R.color.common_text_red_night));
                } else {
                    colorFlipPagerTitleView.setNormalColor(getResources().getColor(R.color.color_1));
                    colorFlipPagerTitleView.setSelectedColor(getResources().getColor(R.color.found_radio_text_day));
                }

                colorFlipPagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is captured for each title view, so a tap selects that page
                        // and logs that position.
                        viewPager.setCurrentItem(index);
                        reportTabClick(index);
                    }
                });
                return colorFlipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below: 10dp wide, 2dp tall,
                // with a 3dp corner radius.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DensityUtils.dip2px(context, 2));
                indicator.setLineWidth(DensityUtils.dip2px(context, 10));
                indicator.setRoundRadius(DensityUtils.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // Uses the same color as the selected title in each mode, so the line matches the
                // active tab.
                if (BaseApplication.isNightMode) {
                    indicator.setColors(getResources().getColor(R.color.common_text_red_night));
                } else {
                    indicator.setColors(getResources().getColor(R.color.found_radio_text_day));
                }

                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.a(magicIndicator, viewPager, pageChangeListener);
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each selection posts its own release 200 ms later on the current thread's looper;
            // earlier posts are not cancelled, so fast swipes release the player once per
            // selection.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoPlayerManager.getInstance(activity).releasePlayer();
                }
            }, 200);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 初始化控件
     */
    public void initViews() {
        lineView = findViewById(R.id.view_line);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_videoroot);

        loadingView = (LoadingView) findViewById(R.id.videoloadingView);
        // While the loading view shows the no-network state, it also serves as the retry button.
        loadingView.setOnClickListener(retryListener);

        updateStatusBar();
    }

    /**
     * refresh runs this synchronously on the caller's thread; the lock on the view keeps two
     * rebuilds from interleaving their list edits.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (VideoPagerView.this) {
                titleInfos.clear();
                // The new channel list replaces titleInfos' contents in place, because the adapter
                // holds this same list.
                titleInfos.addAll(titleManager.getChannels());
                if (titleInfos == null || titleInfos.size() == 0) {
                    // With no channels, only the no-network state is shown; fragments and titles
                    // are not rebuilt.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.onNonetwork();
                } else {
                    fragments.clear();
                    titles.clear();
                    for (int i = 0; i < titleInfos.size(); i++) {
                        TitleInfo titleInfo = titleInfos.get(i);
                        BaseFragment detailFragment = null;

                        // Type 400001 channels get a ZhiBoFragment only above API 14 and outside
                        // restricted mode; otherwise the channel is removed from titleInfos so
                        // that list stays aligned with fragments and titles.
                        if ("400001".equals(titleInfo.getType())) {
                            if ((Build.VERSION.SDK_INT > 14) && (!AppConfig.isRestrictedMode())) {
                                detailFragment = new ZhiBoFragment(activity, titleInfo);
                            } else{
                                // Example: channels A, 400001, B in restricted mode; at i = 1 the
                                // live channel is removed, i drops to 0, the loop raises it to 1,
                                // and B is handled there.
                                titleInfos.remove(titleInfo);
                                // the next channel now sits at this index
                                i--;
                            }
                        } else {
                            // Every other channel type becomes a VideoFragment.
                            detailFragment = new VideoFragment(activity, titleInfo);
                        }

                        // Only channels that produced a fragment get a title, which keeps the
                        // three lists the same length.
                        if (detailFragment != null) {
                            fragments.add(detailFragment);
                            titles.add(titleInfo.getName());
                        }
                    }

                    loadingView.setVisibility(View.GONE);
                    // The adapter reads the same fragments and titleInfos lists it was given, so
                    // notifying it is enough to show the rebuilt pages.
                    pagerAdapter.notifyDataSetChanged();
                    commonNavigator.a();
                }
            }
        }
    };

    /**
     * Only asks the manager to load the channels again; the pages are rebuilt the next time
     * refresh runs.
     */
    private OnClickListener retryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //重新获取数据
            titleManager.loadChannels();
        }
    };

    private void reportTabClick(int index) {
        String clickId = "113";
        // Default sits above case 0 and falls through to it, so index 1 logs 170 and every other
        // index, such as 0 or 3, logs 113.
        switch (index) {
            default:
            case 0:
                clickId = "113";
                break;
            case 1:
                clickId = "170";
                break;
        }

        ClickLog.report(clickId, null);
    }

    /**
     * 更新主题
     */
    public void updateTheme() {
        // Night mode hides the divider line and uses night backgrounds; day mode shows the line.
        if (BaseApplication.isNightMode) {
            magicIndicator.setBackgroundResource(R.color.main_red_night);
            rootLayout.setBackgroundResource(R.color.bg_news_night);
            lineView.setVisibility(View.GONE);
        } else {
            magicIndicator.setBackgroundResource(R.color.white);
            rootLayout.setBackgroundResource(R.color.bg_news_day);
            lineView.setVisibility(View.VISIBLE);
        }

        loadingView.updateNightView();
        commonNavigator.a();

        updateStatusBar();
    }

    private void updateStatusBar() {
        // Below API 19 the spacer is hidden; from 19 on it is tinted main_red_night in night mode
        // and black otherwise.
        if (Build.VERSION.SDK_INT >= 19) {
            if (BaseApplication.isNightMode) {
                statusBar.setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            } else {
                statusBar.setBackgroundColor(AppUtils.getColor(android.R.color.black));
            }
        } else {
            statusBar.setVisibility(View.GONE);
        }
    }

    public void refreshCurrentFragment() {
        int index = viewPager.getCurrentItem();
        // Guards against an empty list or a current index past the end, for example index 0 before
        // any channel has loaded.
        if (fragments != null && fragments.size() > index){
            fragments.get(index).refresh();
        }
    }

    public void onShow() {
        // Each show rebuilds the channel list and creates new fragments.
        refresh();
    }

    public void showNoNetworkIfEmpty() {
        // Shows the same no-network state as an empty refresh, without fetching the list again.
        if (titleInfos == null || titleInfos.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.onNonetwork();
        }
    }
}
