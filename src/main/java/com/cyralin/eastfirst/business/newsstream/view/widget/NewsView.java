/*
 * Hosts the news feed screen: a status-bar strip, a tab strip of selected channels, a sign-in icon
 * and a ViewPager with one NewsFragment per channel. The constructor inflates and binds the
 * layout, builds the adapter and tab indicator over the shared titles and fragments lists, then
 * posts loadChannelsTask to a main-looper handler. That task fills staging lists, and handler
 * message 300 copies them into the shared lists. Message 500, scheduled by syncPageSelection after
 * a channel change, rebuilds the lists and reuses fragments cached by channel name. The selected
 * page is kept in PageHolder.page, which both messages use to restore the tab.
 */
package com.cyralin.eastfirst.business.newsstream.view.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.base.BaseFragment;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.AreaChannelCache;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.channel.view.activity.ChannelManageActivity;
import com.cyralin.eastfirst.business.newsbreakfirst.NewsBreakfastView;
import com.cyralin.eastfirst.business.newsdetail.presentation.adapter.NewsFragmentPagerAdapter;
import com.cyralin.eastfirst.business.newsstream.view.fragment.NewsFragment;
import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.PreloadInteractor;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.domain.model.SignEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.activity.TaskCenterActivity;
import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.common.view.widget.SignView;
import com.cyralin.eastfirst.common.view.widget.viewpagerindicator.TabPageIndicator;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.EventTags;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsView extends LinearLayout {
    @BindView(R.id.ll_news_tab)
    LinearLayout ll_tab;

    @BindView(R.id.iv_news_arrow)
    ImageView mIVArrow;

    @BindView(R.id.newsviewpager)
    ViewPager mViewpager;

    @BindView(R.id.rl_news_tab)
    RelativeLayout rl_tab;


    @BindView(R.id.rl_news_root)
    RelativeLayout rl_root;

    private BaseFragment currentFragment;

    /**
     * Live lists handed to the pager adapter and the tab indicator. Messages 300 and 500 clear and
     * refill them in place, so the same list objects are kept.
     */
    private List<BaseFragment> fragments;
    /**
     * Fragments keyed by channel name. Message 300 replaces its contents, and refreshFragments
     * adds to it, so a channel that stays selected keeps its fragment.
     */
    private Map<String, BaseFragment> cachedFragmentsByName;
    private List<TitleInfo> titles;
    /**
     * Index of the last page selected; it decides which fragment is marked selected when the lists
     * are rebuilt.
     */
    private int currentPage;
    private NewsFragmentPagerAdapter pagerAdapter;
    private ChannelManager channelManager;
    private TabPageIndicator tabIndicator;

    /**
     * Staging copies built by loadChannelsTask; they reach the live lists only when message 300 is
     * handled.
     */
    private List<BaseFragment> newFragments;
    private Map<String, BaseFragment> newFragmentsByName;
    private List<TitleInfo> newTitles;

    @BindView(R.id.loadingView)
    LoadingView mLoadingView;
    FragmentActivity activity;

    @BindView(R.id.statusbar)
    View mViewStatusbar;
    private NewsBreakfastView breakfastView;
    private PreloadInteractor signInteractor;
    private EmptySignCallback emptySignCallback;
    private SignStateCallback signStateCallback;
    SignView signView;
    boolean loaded = false;

    /**
     * EventBus subscriber that runs on the main thread. Only the UNBIND_VIEW tag acts; any other
     * string is ignored. It binds again and unbinds at once, which nulls the bound view fields,
     * then unregisters so no further events arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unBind(String tag) {
        if (tag.equals(EventTags.UNBIND_VIEW)) {
            Logger.log("unbind#################");
            ButterKnife.bind(this).unbind();
            EventBus.getDefault().unregister(this);
        }
    }

    public NewsView(FragmentActivity activity) {
        super(activity);
        this.activity = activity;

        channelManager = ChannelManager.getInstance(this.activity);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated into this view before ButterKnife.bind, because binding
        // looks up the views by id and fails on a missing required one.
        layoutInflater.inflate(R.layout.pager_news1, this, true);
        ButterKnife.bind(this);

        // This registration pairs with the unregister in unBind.
        EventBus.getDefault().register(this);

        // These lists must exist before initViews, which hands fragments and titles to the pager
        // adapter and titles to the tab indicator.
        fragments = new ArrayList<>();
        cachedFragmentsByName = new HashMap<>();

        newFragments = new ArrayList<>();
        newFragmentsByName = new HashMap<>();

        titles = new ArrayList<>();
        newTitles = new ArrayList<>();

        signInteractor = PreloadInteractor.getInstance();
        emptySignCallback = new EmptySignCallback();
        signStateCallback = new SignStateCallback();
        // initViews runs before loadChannels so that breakfastView is already set when the task
        // passes it to each new NewsFragment. The handler field is already initialised here,
        // because field initialisers run before the constructor body.
        initViews();
        loadChannels();

    }

    private void loadChannels() {
        // Posting, rather than running the task directly, defers the channel load until the main
        // looper reaches it, after the constructor has returned.
        handler.post(loadChannelsTask);
    }

    /**
     * 显示无网状态
     */
    public void showNoNetworkView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.onNonetwork();
    }

    /**
     * 加载新闻主页面频道
     */
    private Runnable loadChannelsTask = new Runnable() {

        @Override
        public void run() {
            // Holds this view's monitor while the staging lists are rebuilt, which excludes any
            // other code synchronized on this view.
            synchronized (NewsView.this) {
                newTitles.clear();
                newTitles.addAll(channelManager.getSelectedChannels());
                // An empty selection with no fetch in progress shows the no-network view through
                // message 400. An empty selection while a fetch is running goes to the else branch
                // instead, which sends 300 with empty lists and then 400 as well.
                if ((newTitles == null || newTitles.size() == 0)
                        && !channelManager.isRequesting()) {
                    handler.sendEmptyMessage(400);
                } else {
                    newFragments.clear();
                    newFragmentsByName.clear();
                    // One new NewsFragment is built per channel. If two channels share a name, the
                    // map keeps the later one while the list keeps both.
                    for (int i = 0; i < newTitles.size(); i++) {
                        TitleInfo bean = newTitles.get(i);
                        NewsFragment item = new NewsFragment(activity, bean, breakfastView);
                        newFragmentsByName.put(bean.getName(), item);
                        newFragments.add(item);
                    }
                    handler.sendEmptyMessage(300);
                    if (newTitles == null || newTitles.size() == 0) {
                        handler.sendEmptyMessage(400);
                    }

                }
            }

        }
    };

    /**
     * Tapping the loading view asks the channel manager to fetch channels again. It passes a null
     * callback, so this listener does nothing with the result.
     */
    private OnClickListener retryListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            channelManager.fetchChannels((Context) activity, null);
        }
    };
    private SignView.OnSignClickListener signClickListener = new SignView.OnSignClickListener() {
        @Override
        public void onSignClickListener() {
            // A logged-in user signs in place, with signStateCallback receiving the result.
            // Otherwise the spinner stops and the task center opens with needRefreshSignIcon set
            // to true.
            if (signView != null) {
                ClickLog.report("42",null);
                signInteractor.onSignClick(getContext());
                boolean isLogin = AccountManager.getInstance(getContext()).isOnLine();
                if(isLogin){
                    signView.startSign();
                    signInteractor.doSign(activity,signStateCallback);
                }else{
                    signView.stopRotateAnimation();
                    Intent intent = new Intent(activity,TaskCenterActivity.class);
                    intent.putExtra("needRefreshSignIcon",true);
                    activity.startActivity(intent);
                }
            }
        }
    };

    /**
     * 打开频道管理页面按钮
     */
    private OnClickListener arrowClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickLog.report("13", null);
            activity.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
            Intent intent = new Intent(activity, ChannelManageActivity.class);
            activity.startActivity(intent);
        }
    };

    /**
     * 初始化新闻的view
     */
    public void initViews() {
        // The sign view is shown and spinning unless signing is disabled in AppConfig; in that
        // case it is hidden and gets no click listener.
        signView = (SignView) findViewById(R.id.sign);
        if (!AppConfig.isSignDisabled()) {
            signView.setVisibility(View.VISIBLE);
            signView.setNewOnSignClickListener(signClickListener);
            signView.startRotateAnimation();
        } else {
            signView.setVisibility(View.GONE);
        }
        mViewStatusbar = findViewById(R.id.statusbar);
        // Sizes the status-bar strip to the full screen width and the height of the system status
        // bar.
        ViewGroup.LayoutParams layoutParams = mViewStatusbar.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(activity);
        layoutParams.height = ScreenUtils.getStatusBarHeight((Context) activity);
        updateStatusBarColor();
        breakfastView = (NewsBreakfastView) findViewById(R.id.newBreakfastView);
        mLoadingView.setOnClickListener(retryListener);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The adapter and indicator receive the live lists, which are still empty at this point.
        // They show channels only after message 300 fills the lists and notifies them.
        pagerAdapter = new NewsFragmentPagerAdapter(activity,
                fragmentManager, fragments, titles);
        mViewpager.setAdapter(pagerAdapter);
        // 频道指示器
        tabIndicator = new TabPageIndicator(getContext());
        tabIndicator.setUserChannelList(titles);
        tabIndicator.setViewPager(mViewpager);
        // pageChangeListener is handed to the indicator rather than set on the ViewPager.
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        tabIndicator.setEnlargeSelectedTab(true);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Each call to initViews builds a new indicator and adds it to the tab row.
        ll_tab.addView(tabIndicator, layoutParams1);
        tabIndicator.notifyDataSetChanged();

        mIVArrow.setOnClickListener(arrowClickListener);
    }

    public void notifyAdapterChanged() {
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 皮肤切换
     */
    public void applyTheme() {
        // When BaseApplication.isNightMode is set, the night colors are used; otherwise the day
        // colors are used.
        if (BaseApplication.isNightMode) {
            tabIndicator.setBackgroundResource(R.color.main_red_night);
            mIVArrow.setImageResource(R.drawable.addordel_tab_drag_down_night);
            rl_tab.setBackgroundResource(R.color.main_red_night);
            rl_root.setBackgroundResource(R.color.bg_news_night);
            signView.updateNightView(true);
        } else {
            tabIndicator.setBackgroundResource(R.color.main_red_day);
            rl_tab.setBackgroundResource(R.color.main_red_day);
            mIVArrow.setImageResource(R.drawable.addordel_tab_drag_down);
            rl_root.setBackgroundResource(R.color.bg_news_day);
            signView.updateNightView(false);

        }

        if (mLoadingView != null) {
            mLoadingView.updateNightView();
        }
        if (tabIndicator != null) {
            tabIndicator.updateNightView();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        updateStatusBarColor();
        breakfastView.updateTheme();
        // A local broadcast with action update_theme is sent after this view's own widgets have
        // been restyled.
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(getContext());
        Intent intent1=new Intent();
        intent1.setAction("update_theme");
        localBroadcastManager.sendBroadcast(intent1);
    }

    /**
     * 更改顶部状态栏颜色
     */
    private void updateStatusBarColor() {

        // Below API 19 the strip is hidden instead of coloured. From 19 on it is night red in
        // night mode and black otherwise.
        if (Build.VERSION.SDK_INT >= 19) {
            if (BaseApplication.isNightMode) {
                mViewStatusbar
                        .setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            } else {
                mViewStatusbar
                        .setBackgroundColor(AppUtils.getColor(android.R.color.black));
            }
        } else {
            mViewStatusbar.setVisibility(View.GONE);
        }
    }

    /**
     * 页面改变时导航变化监听
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The index is stored both locally and in PageHolder.page, so later rebuilds and
            // syncPageSelection return to this tab.
            currentPage = position;
            currentFragment = fragments.get(position);
            TitleInfo bean = titles.get(position);
            // Clears the badge on the visited channel, then saves the channel manager's selected
            // channels.
            if (bean.isShowbadge()) {
                bean.setShowbadge(false);
                channelManager.saveChannels(channelManager.getSelectedChannels());
            }
            // 把当前页保存
            PageHolder.page = position;

            // The position is passed as the type, so the sign icon can appear only on the first
            // tab. On position 2, for example, refreshSignIcon hides it.
            refreshSignIcon(position);

            // Only the fragment at the new position is marked selected; all others are marked
            // unselected.
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fr = fragments.get(i);
                if (fr instanceof NewsFragment) {
                    boolean isSelected = i == position;
                    ((NewsFragment) fr).setPageSelected(isSelected);
                }
            }

            // Shows the switch-city dialog when areas are configured and the selected channel's
            // type is found in the area channel cache.
            if (ChannelManager.getInstance(activity).isAreaConfigured()
                    && channelManager.getSelectedChannels() != null
                    && AreaChannelCache.getInstance(activity).getTitleInfoByKey(bean.getType()) != null) {
                ChannelManager.getInstance(activity).showSwitchCityDialog(activity,
                        bean.getName());
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };



    /**
     * 刷新Fragment
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    // Message 300 publishes the staging lists into the live lists and marks the
                    // fragment at currentPage selected. It then replaces the name cache, notifies
                    // the adapter and indicator, and moves to the saved PageHolder.page.
                    titles.clear();
                    titles.addAll(newTitles);
                    fragments.clear();
                    fragments.addAll(newFragments);
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment fr = fragments.get(i);
                        if (fr instanceof NewsFragment) {
                            boolean isSelected = currentPage == i;
                            ((NewsFragment) fr).setPageSelected(isSelected);
                        }
                    }
                    cachedFragmentsByName.clear();
                    cachedFragmentsByName.putAll(newFragmentsByName);
                    pagerAdapter.notifyDataSetChanged();
                    tabIndicator.notifyDataSetChanged();
                    int page = PageHolder.page;
                    tabIndicator.setCurrentItem(page);
                    // The sign icon is refreshed as if on the first tab, whichever page was
                    // restored.
                    refreshSignIcon(0);
                    break;
                case 400:
                    // Message 400 shows the loading view in its no-network state, the same as
                    // showNoNetworkView.
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.onNonetwork();
                    break;
                case 500:
                    // Message 500 rebuilds the live lists from the channel manager's current
                    // selection and reuses cached fragments. It then notifies the adapter and
                    // indicator and restores the saved page.
                    refreshFragments();
                    int currentIndex = fragments.indexOf(currentFragment);
                    pagerAdapter.notifyDataSetChanged();
                    tabIndicator.notifyDataSetChanged();
                    tabIndicator.setCurrentItem(PageHolder.page);
                    break;
                default:
                    break;
            }
        }

    };

    public void refreshSignIcon(int type) {
        // Any type other than 0, or signing disabled in AppConfig, hides the icon.
        if (type == 0 && !AppConfig.isSignDisabled()) {
            // State 2 depends on wasSignClickedToday. State 1 hides the view. State -1 shows and
            // animates it. Any other value queries the state with a callback that ignores the
            // result.
            int todaySignState = signInteractor.getTodaySignState(getContext());
            SignEntity entity = signInteractor.getSignEntity();
            Logger.log("todaySignState:" + todaySignState);
            if (todaySignState == PreloadInteractor.STATE_SIGNED) {
                boolean signClickedToday=signInteractor.wasSignClickedToday(getContext());
                if (signClickedToday) {
                    signView.setVisibility(View.GONE);
                }else {
                    signView.setVisibility(View.VISIBLE);
                }
            } else if (todaySignState == 1) {
                signView.setVisibility(View.GONE);
            } else if (todaySignState == PreloadInteractor.STATE_UNSIGNED) {
                signView.setVisibility(View.VISIBLE);
                signView.startRotateAnimation();
                signView.updateStatus(entity);
            } else {
                // The query's result goes to emptySignCallback, which ignores it, so the icon is
                // left unchanged here.
                signInteractor.querySignState(getContext(), true,emptySignCallback);
            }
        } else {
            signView.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新当前fragment
     */
    public void refreshCurrentFragment() {
        // Refreshes only when there is a fragment at the pager's current index; with an empty list
        // nothing happens.
        int position = mViewpager.getCurrentItem();
        if (fragments != null && fragments.size() > position) {
            BaseFragment fr = fragments.get(position);
            fr.refresh();
        }
    }

    /**
     * 返回当前页的更新剩余的时间
     */
    public long getCurrentPageLastRefreshTimeDifference() {
        // Returns 0 when there is no fragment at the current index or it is not a NewsFragment;
        // otherwise returns that fragment's remaining refresh time.
        long value = 0;
        int position = mViewpager.getCurrentItem();
        if (fragments != null && fragments.size() > position) {
            BaseFragment fr = fragments.get(position);
            if (fr instanceof NewsFragment) {
                NewsFragment newsFragment = (NewsFragment) fr;
                value = newsFragment.getRemainingRefreshTime();
            }
        }
        return value;
    }

    /**
     * 核对当前刷新页的刷新动画情构
     */
    public void checkCurrentRefreshTimer() {
        int position = mViewpager.getCurrentItem();
        if (fragments != null && fragments.size() > position) {
            BaseFragment fr = fragments.get(position);
            if (fr instanceof NewsFragment) {
                NewsFragment newsFragment = (NewsFragment) fr;
                newsFragment.checkRefreshTimer();
            }
        }
    }

    public void syncPageSelection() {
        // After the channel list changes, message 500 is sent with a 50 ms delay and the changed
        // flag is cleared, so one rebuild is scheduled per change. Channels are also synced when
        // location is enabled. With no change, the pager is moved back to PageHolder.page only if
        // it differs.
        if (channelManager.isChanged()) {
            handler.sendEmptyMessageDelayed(500, 50);
            channelManager.setChanged(false);
            if (channelManager.isLocationEnabled()) {
                channelManager.syncChannels();
            }
        } else if (PageHolder.page != mViewpager.getCurrentItem()) {
            mViewpager.setCurrentItem(PageHolder.page);
        }
    }

    /**
     * 刷新新闻流页面
     */
    private void refreshFragments() {
        List<TitleInfo> latestSubsribeList = channelManager
                .getSelectedChannels();
        // A null selection leaves the live lists untouched.
        if (latestSubsribeList != null) {
            titles.clear();
            titles.addAll(latestSubsribeList);
            fragments.clear();
            Logger.logTag("jdoe", "refreshFragments mSubscribtChannelList.size() = "
                    + titles.size());
            // The adapter is notified while the fragments list is still empty, before it is
            // refilled below; message 500 notifies again afterwards.
            pagerAdapter.notifyDataSetChanged();
            for (int i = 0; i < titles.size(); i++) {
                TitleInfo bean = titles.get(i);
                // Fragments are reused by channel name, so a channel that stays selected keeps its
                // fragment. A name not in the cache gets a new fragment, which is added to the
                // cache. Entries for channels no longer selected stay cached until message 300
                // replaces the cache.
                if (cachedFragmentsByName.containsKey(bean.getName())) {
                    fragments.add(cachedFragmentsByName
                            .get(bean.getName()));
                } else {
                    NewsFragment fragment = new NewsFragment(activity, bean, breakfastView);
                    cachedFragmentsByName.put(bean.getName(), fragment);
                    fragments.add(fragment);

                    boolean isSelected = (currentPage == i);
                    fragment.setPageSelected(isSelected);
                }
                // Each fragment, reused or new, is marked selected only if it sits at currentPage.
                // The cast holds because only NewsFragment instances are ever put into the cache.
                NewsFragment nf = (NewsFragment) fragments.get(i);
                boolean isSelected = (i == currentPage);
                nf.setPageSelected(isSelected);
            }
            // The loading view switches to success only when at least one channel produced a
            // fragment.
            if (fragments.size() > 0) {
                mLoadingView.onLoadingSucess();
            }
        }
    }

    /**
     * Receives the result of doSign. The spinner stops in every case, and a null entity changes
     * nothing else.
     */
    class SignStateCallback implements OnResultCallback<SignEntity> {

        @Override
        public void onResult(SignEntity signEntity) {
            if (signView  != null) {
                signView.stopSign();
                if (signEntity != null) {
                    // When today's sign-in succeeded, the icon shows the new status for 2000 ms
                    // and is then hidden. Otherwise the static SignView.isCanClick is set to true.
                    if (signEntity.isToday_signed()) {
                        signView.updateStatus(signEntity);
                        signView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                signView.setVisibility(View.GONE);
                            }
                        },2000);
                    }else{
                        SignView.isCanClick=true;
                    }
                }
            }
        }
    }

    /**
     * Discards the result; refreshSignIcon uses it when it only needs to trigger a state query.
     */
    class EmptySignCallback implements OnResultCallback<SignEntity> {
        @Override
        public void onResult(SignEntity signEntity) {

        }
    }
}
