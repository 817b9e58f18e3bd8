/*
 * Runs the app's main screen: a ViewPager of five pagers (news stream, video, found, search,
 * mine), driven by a bottom RadioGroup plus a separate news tab layout that sits outside the
 * group. onCreate reads the theme mode, builds the views and pagers, and registers for EventBus
 * string events, NotifyCenter codes and connectivity or unlock broadcasts. It then starts
 * MainPresenter and may show LibaoDialog, a notification prompt or an update check. Tab clicks,
 * onNewIntent and EventBus events change the page through the group or setCurrentItem, while the
 * refreshing, statusCode and tabSwitching fields decide whether a repeat tap reloads content or
 * only redraws the news tab icon. In landscape the shared video player view moves into a
 * full-screen container, and finish moves the task to the background instead of destroying the
 * activity.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.data.prefs.SharedPrefsHelper;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.found.FoundPager;
import com.cyralin.eastfirst.business.newsstream.view.pager.NewsStreamPager;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.business.ota.update.UpgradeManager;
import com.cyralin.eastfirst.business.search.view.pager.SearchPager;
import com.cyralin.eastfirst.business.video.impl.VideoChannelManager;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.pager.VideoPager;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.VideoItemView;
import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.domain.interactor.HongbaoManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.AlarmHelper;
import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.PreloadInteractor;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.SignEntity;
import com.cyralin.eastfirst.common.domain.model.TabNewsIcon;
import com.cyralin.eastfirst.common.presentation.adapter.MainPagerAdapter;
import com.cyralin.eastfirst.common.presentation.mvp.MainContract;
import com.cyralin.eastfirst.common.presentation.presenter.ContactSyncPresenter;
import com.cyralin.eastfirst.common.presentation.presenter.MainPresenter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.pager.MainUserPager;
import com.cyralin.eastfirst.common.view.widget.BasePager;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.LibaoDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.RefreshTipDialog;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.EventTags;
import com.cyralin.eastfirst.receiver.NetChangeOrUnlockReceiver;
import com.cyralin.eastfirst.service.PollingService;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.NotificationHelper;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.business.ota.update.VersionChecker;
import com.cyralin.eastnews.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Forwards onCreate, onResume, onPause and onDestroy to the presenter, and routes every
 * NotifyCenter code through onNotifyMsg, so the pagers are only reached from here.
 */
@SuppressLint({"ShowToast", "ResourceAsColor", "NewApi"})
public class MainActivity extends BaseActivity implements MainContract.View2 {

    private final String TAG = "MainActivity";
    // Holds the time of the last back press that showed the exit toast. It starts at 0, so the
    // first press always shows the toast.
    private long lastBackPressTime;
    // List positions are fixed by initPagers (0 news, 1 video, 2 found, 3 search, 4 mine), and
    // BottomTabListener, the news tab and onNotifyMsg hard-code these indexes.
    private ArrayList<BasePager> pagers; // 选项页面适配器的数据源
    private MainPagerAdapter pagerAdapter; // 选项页面适配器
    private ViewPager viewPager; // 选项页面
    private RadioGroup bottomRadioGroup; // 底部radiogroup
    private RadioButton subscribeRadio;
    private RadioButton foundRadio;
    private RadioButton mineRadio;
    private RadioButton searchRadio;
    private ImageView newsIconOne; // 新闻图标动画资源
    private ImageView newsIconTwo; // 新闻图标静态资源
    private TextView newsTitleText; // 新闻图标主文案
    private LinearLayout newsTabLayout; // 新闻Tab图标选中
    private FrameLayout videoFullContainer;
    private RelativeLayout radioGroupContainer;
    private RelativeLayout contentPagerContainer;
    private ImageView newMsgIcon;
    // Holds the last refresh state taken from a code 149 message, kept with changeIconAnim so that
    // codes 17 and 11 can redraw the same icon after a theme change.
    private int statusCode;
    private boolean changeIconAnim;
    // Set to true by every showRefreshIcon call, even with status 0, and back to false only by
    // resetNewsTab. It picks the news tab click branch and what onRestart does.
    private boolean refreshing = false;// 是否正在刷新
    private View rootView;
    private Animation newsIconAnim;// 新闻图标动画
    private Animation newsIconRotateAnim; // Logo旋转动画

    // 刷新对话框
    private RefreshTipDialog refreshTipDialog;
    private View divider;
    private NewsStreamPager newsStreamPager;
    private MainUserPager minePager;
    private SearchPager searchPager;
    private FoundPager foundPager;
    private VideoPager videoPager;

    // Created directly in onCreate, not through setPresenter, and called without null checks, so
    // onResume, onPause and onDestroy depend on onCreate having reached this assignment.
    MainContract.Presenter presenter;
    // Private and never set to true in this class, so finish() always goes to moveToBackOrExit.
    private boolean exitAllowed;
    private ChannelManager channelManager;

    // Logs the click and opens TaskCenterActivity with a "from" extra, so that screen can tell it
    // was opened from the dialog content.
    private void openTaskCenter(){
        ClickLog.report("145", "");
        Intent intent = new Intent();
        intent.setClass(this, TaskCenterActivity.class);
        intent.putExtra("from", "hongbaoDialog");
        startActivity(intent);
    }

    // Attached to the LibaoDialog content in onCreate; a tap there opens the task center.
    private View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            openTaskCenter();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Passing null instead of savedInstanceState means the base class restores no saved
        // fragment state, so initPagers always builds the pagers fresh.
        super.onCreate(null);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        // Both layouts must contain every id looked up in initViews and initBottomTabs, otherwise
        // findViewById returns null and the later setter calls throw NullPointerException.
        if (!AppConfig.isMeiguoVersion()) {
            setContentView(R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_main_meiguo);
        }

        AppUtils.setTranslucentStatusBar(this);
        // Registered before any view work so that SELECT_NEWS_TAB posts reach
        // updateRGContentBottom; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Assigned early so they are set before any code 0 or 2 message reaches onNotifyMsg, which
        // passes them to refreshSignState.
        signCallback = new SignCallback();
        signUseCase = PreloadInteractor.getInstance();
        // 读取日夜间模式
        loadThemeMode();
        // 初始化控件
        initViews();
        // 选项界面初始化
        initPagers();
        // Used by the news tab click and by BottomTabListener to call notifyChannelUpdate.
        channelManager = ChannelManager.getInstance(this);
        registerNetReceiver();
        // Subscribes onNotifyMsg to NotifyCenter codes; onDestroy removes the observer to match.
        NotifyCenter.getInstance().addObserver(this);
        // The version check is skipped only while a refresh tip dialog is on screen.
        if (refreshTipDialog == null || !refreshTipDialog.isShowing()) {
            VersionChecker versionChecker = new VersionChecker(this);
            versionChecker.check();
        }

        // Both flags start false so that the first video tab tap is judged correctly by the
        // subscribeRadio click listener.
        userChecked = false;
        tabSwitching = false;
        presenter = new MainPresenter(this);
        presenter.start();

        // A news bundle in the launching intent is handed to NewsJumpUtils, which opens that item
        // on top of the main screen.
        Bundle bundle = getIntent().getBundleExtra("NewsBundle");
        if (bundle != null) {
            NewsJumpUtils.jump(this, bundle);
        }

        // The LibaoDialog and notification prompt run only when AppConfig.isMeiguoVersion() is
        // false.
        if (!AppConfig.isMeiguoVersion()) {
            HongbaoManager hongbaoManager = new HongbaoManager(getApplicationContext());
            if (hongbaoManager.shouldShowGuide()) {
                LibaoDialog libaoDialog = new LibaoDialog(this);
                libaoDialog.setOnContentClickListener(contentClickListener);
                libaoDialog.show();
                hongbaoManager.saveDialogTime();
                // This early return means checkUpdate does not run on the launch that shows the
                // dialog. saveDialogTime is called first, so shouldShowGuide can take the time
                // into account next time.
                return;
            } else {
                NotificationHelper notificationHelper = NotificationHelper.getInstance();
                if (notificationHelper.shouldShow(this)){
                    notificationHelper.show(this);
                }
            }
        }
        checkUpdate();

    }

    // Example: with no "days" value stored the default 0 is used, so now minus 0 is far beyond
    // 86,400,000 ms (24 * 3600 * 1000) and the update check runs. A stored time from one hour ago
    // gives 3,600,000 ms and the check is skipped.
    public void checkUpdate(){
        long firstOpenTime = SharedPrefsHelper.getLong(AppUtils.getContext(),"days", 0);
        if (System.currentTimeMillis() - firstOpenTime >= 24 * 3600 * 1000){
            upgradeManager = new UpgradeManager(this, 0);
            upgradeManager.checkForUpdate();
        }
    }
    private NetChangeOrUnlockReceiver netChangeReceiver;

    // 接收网络变化的广播
    private void registerNetReceiver() {
        // Kept in a field so onDestroy can unregister it once. The filter covers connectivity
        // changes, the user unlocking the device and system dialogs being closed.
        netChangeReceiver = new NetChangeOrUnlockReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(netChangeReceiver, filter);
    }

    @Override
    public void finish() {
        // The flag is cleared before the branch, so it reads false even when the task is only
        // moved to the back.
        BaseApplication.isMainRunning = false;
        if (!exitAllowed) {
            moveToBackOrExit();
        } else {
            super.finish();
        }
    }

    private void moveToBackOrExit() {
        // moveTaskToBack returns false when the task cannot be moved; System.exit(0) then ends the
        // whole process.
        if (!moveTaskToBack(true)) {
            System.exit(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Type 1, 2 or 3 checks the mine, search or found radio, and BottomTabListener then
        // switches the pager. Any other value, including a missing extra, falls to setIntent.
        int type = intent.getIntExtra("type", 0);
        if (type == 1) {
            bottomRadioGroup.check(R.id.rb_bottom_mine);
        } else if (type == 2) {
            bottomRadioGroup.check(R.id.rb_bottom_search);
        } else if (type == 3) {
            bottomRadioGroup.check(R.id.rb_bottom_found);
        } else {
            // Only this branch replaces the stored intent, so after types 1 to 3 getIntent still
            // returns the earlier intent.
            setIntent(intent);
        }
    }

    // 刷新“我的”页
    public void refreshMine() {
        // Called whenever a tab change follows a visit to the mine tab, and from onActivityResult;
        // it does nothing until initPagers has created minePager.
        if (minePager != null) {
            minePager.requestBonus();
        }
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        // Every view field used by applyTheme must be found before applyTheme runs below.
        divider = findViewById(R.id.view_line);
        videoFullContainer = (FrameLayout) findViewById(R.id.layout_video_full_container);
        viewPager = (ViewPager) this.findViewById(R.id.vp_content_pager);
        radioGroupContainer = (RelativeLayout) this.findViewById(R.id.rl_radiogroup);
        bottomRadioGroup = (RadioGroup) this.findViewById(R.id.rg_content_bottom);
        foundRadio = (RadioButton) this.findViewById(R.id.rb_bottom_found);
        searchRadio = (RadioButton) this.findViewById(R.id.rb_bottom_search);
        subscribeRadio = (RadioButton) this.findViewById(R.id.rb_bottom_subscribt);
        mineRadio = (RadioButton) this.findViewById(R.id.rb_bottom_mine);
        rootView = this.findViewById(R.id.root_view);
        newMsgIcon = (ImageView) this.findViewById(R.id.img_newmsg);
        contentPagerContainer = (RelativeLayout) findViewById(R.id.layout_content_pager);
        // applyTheme runs before initPagers, so its pager null checks skip every pager here and
        // only the bottom bar is themed.
        initBottomTabs();
        applyTheme();

        // The red dot shows when there are unread messages or unread offline downloads; the same
        // test repeats in onNotifyMsg.
        if (MessageManager.getInstance(this).getUnreadCount() > 0
                || OffDownloadManager.getInstance().hasUnreadDownload()) {
            newMsgIcon.setVisibility(View.VISIBLE);
        } else {
            newMsgIcon.setVisibility(View.INVISIBLE);
        }
        // load(null) is called directly on this anonymous subscriber. It stores the badge flag
        // through setEnabled, and onCompleted turns the stored flag into visibility.
        new BaseRxSubscriber() {
            @Override
            public boolean handleData(Object o) {
                return load((Void) o);
            }

            // Computes the same unread test as above, records it with setEnabled and returns it;
            // the Void argument is unused and may be null.
            public boolean load(Void o) {
                boolean displayMsgIcon = false;
                if (MessageManager.getInstance(getApplicationContext()).getUnreadCount() > 0
                        || OffDownloadManager.getInstance().hasUnreadDownload()) {
                    displayMsgIcon = true;
                }
                setEnabled(displayMsgIcon);
                return displayMsgIcon;
            }

            @Override
            public void onCompleted() {
                // Visible when the flag stored by load was true, invisible otherwise. INVISIBLE
                // keeps the dot's layout space, unlike GONE.
                if (getEnabled()) {
                    newMsgIcon.setVisibility(View.VISIBLE);
                } else {
                    newMsgIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        }.load(null);
    }

    private void initBottomTabs() {
        newsTabLayout = (LinearLayout) findViewById(R.id.ll_news_bottom);
        newsIconOne = (ImageView) findViewById(R.id.iv_news_one);
        newsIconTwo = (ImageView) findViewById(R.id.iv_news_two);
        newsTitleText = (TextView) findViewById(R.id.tv_news);
        newsTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clearCheck fires BottomTabListener with id -1. That hits the default case but
                // still sets userChecked and tabSwitching to true, and it leaves no bottom radio
                // checked while news shows.
                bottomRadioGroup.clearCheck();
                // Posted so the page switch runs after the clearCheck callback has finished on the
                // main thread.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        //跳转到新闻列表
                        viewPager.setCurrentItem(0, false);
                        releaseVideoPlayer();
                        // Because initPagers calls showRefreshIcon(0, false), refreshing is
                        // already true at startup, so the first tap takes the else branch until a
                        // switch to another tab runs resetNewsTab.
                        if (!refreshing) {
                            // 点击刷新
                            ClickLog.report("1", null);
                            ChannelManager channelManager = ChannelManager
                                    .getInstance(MainActivity.this);
                            // With no selected channels the tab is redrawn in its plain selected
                            // state, which also sets refreshing, and the stream is reloaded.
                            if (channelManager.getSelectedChannels() == null
                                    || channelManager.getSelectedChannels().size() == 0) {
                                showRefreshIcon(0, false);
                                reloadNewsStream();
                            }

                            // Marks news as the active tab for other code, then updates channels,
                            // the sign icon and the current fragment.
                            BaseApplication.isNewsTabSelected = true;
                            MainActivity.this.channelManager.notifyChannelUpdate();
                            newsStreamPager.refreshSignIcon();
                            newsStreamPager.refreshCurrentFragment();
                        } else {
                            // 点击logo
                            ClickLog.report("2", null);
                            // Any tap while refreshing is true reloads the current news fragment.
                            reloadNewsStream();
                        }
                    }
                });
            }
        });
    }

    private void releaseVideoPlayer() {
        // Runs on a Handler bound to the main thread, since all callers run there; the player is
        // released 200 ms after the tap.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                VideoPlayerManager.getInstance(MainActivity.this).releasePlayer();
            }
        }, 200);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the activity either reloads the news fragment, when the news tab is in
        // refresh mode, or restores the plain news icon.
        if (refreshing) { // 点击刷新
            newsStreamPager.refreshCurrentFragment();
        } else { // 点击logo
            resetNewsTab();
        }
    }

    /**
     * 重置新闻图标logo
     */
    private void resetNewsTab() {
        // Both branches hide the animated icon and restore the static icon and "news" title; only
        // the drawable and text color differ between night and day.
        refreshing = false; // 还原刷新但是图片资源
        if (BaseApplication.isNightMode) {
            newsIconOne.setVisibility(View.GONE);
            newsIconTwo.setImageResource(R.drawable.news_night);
            newsTitleText.setText(AppUtils.getString(R.string.title_news));
            newsTitleText.setTextColor(AppUtils.getColor(R.color.uncheaked_night));
        } else {
            newsIconOne.setVisibility(View.GONE);
            newsIconTwo.setImageResource(R.drawable.news);
            newsTitleText.setText(AppUtils.getString(R.string.title_news));
            newsTitleText.setTextColor(AppUtils.getColor(R.color.news_source));
        }
    }

    /**
     * 刷新新闻图标动画展示
     *
     * @param statusCode  1,轻刷新 2，重刷新 0，dissmiss
     * @param changeIcons 是否替换图标circle
     */
    private void showRefreshIcon(int statusCode, boolean changeIcons) {
        // 设置布局动画

        newsIconAnim = AnimationUtils.loadAnimation(this, R.anim.anim_news_icon);
        newsIconRotateAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_news_icon);
        // Set even for status 0, so any call puts the news tab click into refresh mode until
        // resetNewsTab runs.
        refreshing = true;

        if (BaseApplication.isNightMode) {
            if (1 == statusCode) {// 轻刷新
                newsIconOne.setVisibility(View.VISIBLE);
                newsIconOne.setImageResource(R.drawable.news_gently_refresh_icon_night);
                newsIconTwo.setImageResource(R.drawable.news_gently_refrely_night);
                newsTitleText.setText(AppUtils.getString(R.string.title_refresh));
            } else if (2 == statusCode) {// 重刷新
                newsIconOne.setVisibility(View.VISIBLE);
                newsIconOne.setImageResource(R.drawable.news_heavy_refresh_icon_night);
                newsIconTwo.setImageResource(R.drawable.news_heavy_refrely_night);
                newsTitleText.setText(AppUtils.getString(R.string.title_refresh));
            } else {// 轻，重刷新消失
                newsIconOne.setVisibility(View.GONE);
                newsIconTwo.setImageResource(R.drawable.news_press_night);
                newsTitleText.setText(AppUtils.getString(R.string.title_news));
            }
            newsTitleText.setTextColor(AppUtils.getColor(R.color.tab_title_night));
        } else {
            if (1 == statusCode) {// 轻刷新
                newsIconOne.setVisibility(View.VISIBLE);
                newsIconOne.setImageResource(R.drawable.news_gently_refresh_icon_day);
                newsIconTwo.setImageResource(R.drawable.news_gently_refresh_day);
                newsTitleText.setText(AppUtils.getString(R.string.title_refresh));
            } else if (2 == statusCode) {// 重刷新
                newsIconOne.setVisibility(View.VISIBLE);
                newsIconOne.setImageResource(R.drawable.news_heavy_refresh_icon_day);
                newsIconTwo.setImageResource(R.drawable.news_heavy_refresh_day);
                newsTitleText.setText(AppUtils.getString(R.string.title_refresh));
            } else {// 轻，重刷新消失
                newsIconOne.setVisibility(View.GONE);
                newsIconTwo.setImageResource(R.drawable.news_press);
                newsTitleText.setText(AppUtils.getString(R.string.title_news));

            }
            newsTitleText.setTextColor(AppUtils.getColor(R.color.main_red_day));

        }

        // Status 2 animates only the first icon, status 1 also rotates the second, and status 0 or
        // changeIcons false starts no animation. Both animations are reloaded on every call.
        if (2 == statusCode) {
            if (changeIcons) {
                newsIconOne.startAnimation(newsIconAnim);
            }
        } else if (1 == statusCode) {
            if (changeIcons) {
                newsIconOne.startAnimation(newsIconAnim);
                newsIconTwo.startAnimation(newsIconRotateAnim);
            }
        }
    }

    public void applyTheme() {
        // Example: a title_bar_height of 96 px gives 48, so each tab icon is drawn in a 48 x 48 px
        // box.
        int pxPadding = getResources().getDimensionPixelSize(R.dimen.title_bar_height) / 2;
        if (BaseApplication.isNightMode) {
            newMsgIcon.setImageResource(R.drawable.sharp_red_oval_night);
            divider.setBackgroundResource(R.drawable.night_line_backgroud);
            bottomRadioGroup.setBackgroundResource(R.color.bg_radiogroup_night);
            radioGroupContainer.setBackgroundResource(R.color.bg_radiogroup_night);
            Drawable newsDrawable = AppUtils.getDrawable(R.drawable.bottom_news_selector_night);
            Drawable rankDrawable = AppUtils.getDrawable(R.drawable.bottom_rank_selector_night);
            Drawable searchDrawable = AppUtils.getDrawable(R.drawable.bottom_search_selector_night);
            Drawable videoDrawable = AppUtils.getDrawable(R.drawable.bottom_video_selector_night);
            Drawable mineDrawable = AppUtils.getDrawable(R.drawable.bottom_mine_selector_night);
            // setCompoundDrawables draws nothing for a drawable without bounds, so every bound
            // must be set before the drawables are attached.
            newsDrawable.setBounds(0, 0, pxPadding, pxPadding);
            rankDrawable.setBounds(0, 0, pxPadding, pxPadding);
            searchDrawable.setBounds(0, 0, pxPadding, pxPadding);
            mineDrawable.setBounds(0, 0, pxPadding, pxPadding);
            videoDrawable.setBounds(0, 0, pxPadding, pxPadding);
            foundRadio.setCompoundDrawables(null, rankDrawable, null, null);
            searchRadio.setCompoundDrawables(null, searchDrawable, null, null);
            subscribeRadio.setCompoundDrawables(null, videoDrawable, null, null);
            mineRadio.setCompoundDrawables(null, mineDrawable, null, null);

            foundRadio.setTextColor(AppUtils.getColor(R.drawable.bottom_text_color_night));
            searchRadio.setTextColor(AppUtils.getColor(R.drawable.bottom_text_color_night));
            subscribeRadio.setTextColor(AppUtils.getColor(R.drawable.bottom_text_color_night));
            mineRadio.setTextColor(AppUtils.getColor(R.drawable.bottom_text_color_night));

        } else {
            newMsgIcon.setImageResource(R.drawable.sharp_red_oval);
            divider.setBackgroundResource(R.drawable.line_backgroud);
            bottomRadioGroup.setBackgroundResource(R.color.bg_radiogroup);
            radioGroupContainer.setBackgroundResource(R.color.bg_radiogroup);
            Drawable newsDrawable = AppUtils.getDrawable(R.drawable.bottom_news_selector);
            Drawable rankDrawable = AppUtils.getDrawable(R.drawable.bottom_rank_selector);
            Drawable searchDrawable = AppUtils.getDrawable(R.drawable.bottom_search_selector);
            Drawable mineDrawable = AppUtils.getDrawable(R.drawable.bottom_mine_selector);
            Drawable videoDrawable = AppUtils.getDrawable(R.drawable.bottom_video_selector);

            newsDrawable.setBounds(0, 0, pxPadding, pxPadding);
            rankDrawable.setBounds(0, 0, pxPadding, pxPadding);
            searchDrawable.setBounds(0, 0, pxPadding, pxPadding);
            mineDrawable.setBounds(0, 0, pxPadding, pxPadding);
            videoDrawable.setBounds(0, 0, pxPadding, pxPadding);
            foundRadio.setCompoundDrawables(null, rankDrawable, null, null);
            searchRadio.setCompoundDrawables(null, searchDrawable, null, null);
            subscribeRadio.setCompoundDrawables(null, videoDrawable, null, null);
            mineRadio.setCompoundDrawables(null, mineDrawable, null, null);

            foundRadio.setTextColor(AppUtils.getColor(R.drawable.bottom_text_color));
            subscribeRadio.setTextColor(AppUtils.getColor(R.drawable.bottom_text_color));
            searchRadio.setTextColor(AppUtils.getColor(R.drawable.bottom_text_color));
            mineRadio.setTextColor(AppUtils.getColor(R.drawable.bottom_text_color));

        }

        // Pagers are null when this runs from initViews during onCreate; later calls from code 17
        // or 11 re-theme each pager.
        if (newsStreamPager != null) {
            newsStreamPager.applyTheme();
        }

        if (searchPager != null) {
            searchPager.applyTheme();
        }

        if (foundPager != null) {
            foundPager.applyTheme();
        }

        if (videoPager != null) {
            videoPager.updateTheme();
        }

        if (minePager != null) {
            minePager.refreshNightMode();
        }
    }

    /**
     * 初始选项界面
     */
    public void initPagers() {
        FragmentManager fmanager = getSupportFragmentManager();
        // Empties the list that getFragments returns before the pagers are built.
        if (fmanager != null && fmanager.getFragments() != null) {
            fmanager.getFragments().clear();
        }
        if (pagers == null) {
            pagers = new ArrayList<BasePager>();
        }
        if (newsStreamPager == null) {
            newsStreamPager = new NewsStreamPager(this);
        }
        if (minePager == null) {
            minePager = new MainUserPager(this);
        }
        if (searchPager == null) {
            searchPager = new SearchPager(this);
        }
        if (foundPager == null) {
            foundPager = new FoundPager(this);
        }
        if (videoPager == null) {
            videoPager = new VideoPager(this);
        }
        // The add order sets pager positions 0 to 4, which the setCurrentItem indexes in
        // BottomTabListener and the news tab rely on.
        pagers.clear();
        pagers.add(newsStreamPager);
        pagers.add(videoPager);
        pagers.add(foundPager);
        pagers.add(searchPager);
        pagers.add(minePager);

        // The adapter is created once and keeps this same list, so refilling pagers in place is
        // what it sees.
        if (pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter(this, pagers);
        }
        viewPager.setAdapter(pagerAdapter);

        // Draws the news tab as selected and sets refreshing to true, so the first news tab tap
        // reloads the stream.
        showRefreshIcon(0, false);
        // Only news and video load up front; the other pagers load when PageChangeListener reports
        // them selected.
        pagers.get(0).initData(); // 首页默认显示“咨询”
        pagers.get(1).initData(); // 初始化视频页

        viewPager.setOnPageChangeListener(new PageChangeListener());
        bottomRadioGroup.setOnCheckedChangeListener(new BottomTabListener());
        subscribeRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap that changes the checked radio fires BottomTabListener first (tabSwitching
                // true), so nothing reloads here and the flag is cleared. A second tap on the
                // already checked video radio fires no change, finds false and reloads the video
                // data.
                if (!tabSwitching) { // 刷新
                    loadVideoData();
                }
                tabSwitching = false;
            }
        });

        // Leaving the video tab for found, search or mine releases the shared player 200 ms later.
        foundRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                releaseVideoPlayer();
            }
        });

        searchRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                releaseVideoPlayer();
            }
        });

        mineRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                releaseVideoPlayer();
            }
        });
    }

    /**
     * 重新请求频道的数据，并显示加载条
     */
    public void reloadNewsStream() {
        // The index check only guards the pager position; the news pager is refreshed whichever
        // page is current. Exceptions are printed and swallowed, so a failed refresh leaves the
        // current content in place.
        int currentPager = viewPager.getCurrentItem();
        if (currentPager < 0 || currentPager >= pagers.size()) {
            return;
        }
        try {
            if (newsStreamPager != null) {
                newsStreamPager.refreshCurrentFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadVideoData() {
        // Same guard and error handling as reloadNewsStream, applied to the video pager.
        int currentPager = viewPager.getCurrentItem();
        if (currentPager < 0 || currentPager >= pagers.size()) {
            return;
        }
        try {
            if (videoPager != null) {
                videoPager.refreshCurrentFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme preference is re-read on every resume, so a mode stored by another screen sets
        // isNightMode before the pagers refresh.
        loadThemeMode();
        presenter.onResume();
        if (minePager != null) {
            minePager.resumePage();
        }
        if (newsStreamPager != null) {
            newsStreamPager.refreshSignIcon();
        }
    }

    private void loadThemeMode() {
        // Only the exact value "day" means day mode; the default is "day", and any other stored
        // value turns on night mode.
        String mode = SharedPrefsHelper.getString(MainActivity.this, "mode", "day");
        if ("day".equals(mode)) {
            BaseApplication.isNightMode = false;
        } else {
            BaseApplication.isNightMode = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    public void handleBackPress() {
        // Example: a press at 10,000 ms with the last toast at 7,000 ms (3,000 ms apart) shows the
        // toast again, while a press at 8,500 ms (1,500 ms apart) calls finish, which moves the
        // task to the back.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            MToast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws ClassCastException for any other type, and bindPresenter ignores the
        // value because the real presenter is made in onCreate.
        bindPresenter((MainContract.Presenter) presenter);
    }

    // 不做处理，presenter 在 onCreate 中创建
    public void bindPresenter(MainContract.Presenter presenter) {
    }

    // Passed to refreshSignState for codes 0 and 2; its result is ignored.
    class SignCallback implements OnResultCallback<SignEntity> {

        // 签到结果无需处理
        @Override
        public void onResult(SignEntity signEntity) {
        }
    }

    private SignCallback signCallback;
    private PreloadInteractor signUseCase;
    private boolean userChecked; // 当前是否为用户手动点击
    private boolean tabSwitching; // tab是否正在切换
    // Set to true in the mine case and never reset, so after the first visit to mine every switch
    // to video, found or search calls refreshMine.
    private boolean mineTabSelected = false; // 是否当前tab为mine
    // Created lazily on the first code 156 message and reused afterwards.
    private ContactSyncPresenter contactSyncPresenter;
    @Override
    public void onNotifyMsg(NotifyMsgEntity mMsgEntity) {
        // Dispatches on the notification code alone; codes not listed here are ignored.
        int code = mMsgEntity.getCode();
        // Re-themes the bar and pagers, then redraws the news tab: a plain icon when not
        // refreshing, otherwise the stored statusCode and changeIconAnim.
        if (code == 17 || code == 11) {
            applyTheme();
            if(!refreshing) {
                resetNewsTab();
            } else {
                showRefreshIcon(statusCode, changeIconAnim);
            }
        } else if (code == 14) {
            if (minePager != null) {
                minePager.initData();
            }
        } else if (code == 149) {
            // Refresh-icon updates are dropped unless the news page (position 0) is showing, so
            // stored statusCode changes only while news is visible.
            if (viewPager.getCurrentItem() != 0) {
                return;
            }
            // The payload must be a TabNewsIcon; any other type throws ClassCastException here.
            TabNewsIcon icon = (TabNewsIcon) mMsgEntity.getData();
            statusCode = icon.getStatusCode();
            changeIconAnim = icon.isChangsIconAnim();
            showRefreshIcon(statusCode, changeIconAnim);
        } else if (code == -3) {
            if (newsStreamPager != null) {
                newsStreamPager.notifyAdapterChanged();
            }
        } else if (code == 16
                || code == 67
                || code == 68
        ) {
            if (newsStreamPager != null) {
                newsStreamPager.refreshSignIcon();
            }
        } else if (code == 0) {
            // Refreshes the sign state and starts the repeating PollingService alarm with an
            // interval argument of 60 * 60 = 3600.
            signUseCase.refreshSignState(this, true, signCallback);
            AlarmHelper.startRepeatingAlarm(this, 60 * 60, PollingService.class,
                    "com.sample.service.PollingService");
        } else if (code == 2) {
            signUseCase.refreshSignState(this, true, signCallback);
            if (newsStreamPager != null) {
                newsStreamPager.refreshSignIcon();
            }
            // The cancel passes the same service class and action string that code 0 used to start
            // the alarm.
            AlarmHelper.cancelAlarm(this, PollingService.class,
                    "com.sample.service.PollingService");
        } else if (code == 25) {
            if (newsStreamPager != null) {
                newsStreamPager.syncPageSelection();
            }
        } else if (code == 26) {
            if (newsStreamPager != null) {
                newsStreamPager.showNoNetworkView();
            }
        } else if (code == 62) {
            if (videoPager != null) {
                videoPager.refreshChannels();
            }
        } else if (code == 65) {
            if (videoPager != null) {
                videoPager.showNoNetworkIfEmpty();
            }
        } else if (code == 66) {
            loadVideoData();
        } else if (code == 50
                || code == 51
                || code == 52
                || code == 53
                || code == 54
                || code == -100
                || code == 152) {
            // Each of these codes recomputes the red dot with the same unread messages or
            // downloads test as initViews.
            if (MessageManager.getInstance(this).getUnreadCount() > 0
                    || OffDownloadManager.getInstance().hasUnreadDownload()) {
                newMsgIcon.setVisibility(View.VISIBLE);
            } else {
                newMsgIcon.setVisibility(View.INVISIBLE);
            }
        } else if (code == 156) {
            // Built once and reused, so repeat code 156 messages show the dialog from the same
            // presenter.
            if (contactSyncPresenter == null) {
                contactSyncPresenter = new ContactSyncPresenter(this);
            }
            contactSyncPresenter.showReadingDialog();
        } else if (code == 157) {
            if (minePager != null) {
                minePager.refreshRedPoint();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRGContentBottom(String tag) {
        // Handles posts from any thread on the main thread. It does what a news tab tap does,
        // minus the icon update and player release.
        if (tag != null && EventTags.SELECT_NEWS_TAB.equals(tag)) {
            bottomRadioGroup.clearCheck();
            viewPager.setCurrentItem(0, false);
            newsStreamPager.refreshCurrentFragment();
        }

    }

    @Override
    public void showPushHint() {
        // Shown only when AppConfig.isMeiguoVersion() is false; confirming dismisses this dialog
        // and opens the settings dialog.
        if (!AppConfig.isMeiguoVersion()) {
            final CommonHintDialog hintDialog = new CommonHintDialog(this, R.style.WeslyDialog);
            hintDialog.setContent(getResources().getString(R.string.news_push_hint));
            hintDialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {

                @Override
                public void confirm() {
                    // Dismissed first, so the second dialog does not stack on top of this one.
                    hintDialog.dismiss();
                    showPushSettingsDialog();
                }

                @Override
                public void cancel() {
                    hintDialog.dismiss();
                }
            });
            hintDialog.show();

        }
    }

    public void showPushSettingsDialog() {
        if (!AppConfig.isMeiguoVersion()) {
            // Built like showPushHint's dialog but with setForceConfirm(true); both buttons only
            // dismiss it.
            final CommonHintDialog hintDialog = new CommonHintDialog(this, R.style.WeslyDialog);
            hintDialog.setContent(getResources().getString(R.string.turn_on_news_push));
            hintDialog.setForceConfirm(true);
            hintDialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {

                @Override
                public void confirm() {
                    hintDialog.dismiss();

                }

                @Override
                public void cancel() {
                    hintDialog.dismiss();
                }
            });
            hintDialog.show();

        }

    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // setCurrentItem with smoothScroll false still reports the new page, so initData runs
            // every time a pager becomes current, not just the first time.
            pagers.get(position).initData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    class BottomTabListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Both flags are set for every change, including the -1 id from clearCheck; the
            // subscribeRadio click listener reads tabSwitching to tell a tab switch from a repeat
            // tap.
            userChecked = true;
            tabSwitching = true;
            switch (checkedId) {
                // Video tab: shows position 1, reloads video data when VideoChannelManager has no
                // channels, and drops the news tab out of refresh mode.
                case R.id.rb_bottom_subscribt:
                    viewPager.setCurrentItem(1, false);
                    if (mineTabSelected) {
                        refreshMine();
                    }
                    ClickLog.report("106", null);
                    channelManager.notifyChannelUpdate();
                    VideoChannelManager videoChannelManager = VideoChannelManager.getInstance(MainActivity.this);
                    // A null or empty channel list triggers loadVideoData, which refreshes the
                    // video pager's current fragment.
                    if (videoChannelManager.getChannels() == null
                            || videoChannelManager.getChannels().size() == 0) {
                        loadVideoData();
                    }
                    presenter.onTabSelected();

                    BaseApplication.isNewsTabSelected = false;
                    resetNewsTab();
                    break;
                case R.id.rb_bottom_found:
                    viewPager.setCurrentItem(2, false);
                    if (mineTabSelected) {
                        refreshMine();
                    }
                    ClickLog.report("107", null);
                    presenter.onTabSelected();

                    BaseApplication.isNewsTabSelected = false;
                    resetNewsTab();
                    break;
                case R.id.rb_bottom_search:
                    viewPager.setCurrentItem(3, false);
                    if (mineTabSelected) {
                        refreshMine();
                    }
                    BaseApplication.isNewsTabSelected = false;
                    presenter.onTabSelected();
                    ClickLog.report("17", null);
                    resetNewsTab();
                    break;
                case R.id.rb_bottom_mine:
                    // Set before the page switch so later tab changes call refreshMine. isChecked
                    // is true in this case, so requestBonus runs whenever minePager exists.
                    mineTabSelected = true;
                    viewPager.setCurrentItem(4, false);
                    if (minePager != null) {
                        if (mineRadio.isChecked()) {
                            minePager.requestBonus();
                        }
                    }

                    BaseApplication.isNewsTabSelected = false;
                    presenter.onTabSelected();
                    ClickLog.report("6", null);
                    resetNewsTab();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back in landscape leaves full screen if it was active, notifies observers with 158 and
        // forces portrait, and the key is consumed. In portrait the double-press exit logic runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The full-screen flag is cleared before the orientation request, so the following
                // onConfigurationChanged takes its non-full-screen branch and restores the
                // portrait layout.
                if (VideoPlayerManager.getInstance(this).getFullScreen()) {
                    VideoPlayerManager.getInstance(this).setFullScreen(false);
                    NotifyCenter.getInstance().notifyObservers(158);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                handleBackPress();
                // Returning false after handleBackPress reports the event as not handled here.
                return false;
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Layout changes happen only when the player manager is not in full-screen mode; while it
        // is, the layout stays as it was.
        if (!VideoPlayerManager.getInstance(this).getFullScreen()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                radioGroupContainer.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                contentPagerContainer.setVisibility(View.VISIBLE);
                videoFullContainer.setVisibility(View.GONE);
            } else {     // 横屏
                radioGroupContainer.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                contentPagerContainer.setVisibility(View.GONE);
                videoFullContainer.setVisibility(View.VISIBLE);
                // The player view is moved rather than copied: a view that already has a parent
                // cannot be added to another, and addView throws IllegalStateException.
                VideoItemView player = VideoPlayerManager.getInstance(this).getPlayer();
                ViewGroup parent = (ViewGroup) player.getParent();
                if (parent != null){
                    parent.removeAllViews();
                }
                videoFullContainer.removeAllViews();
                videoFullContainer.addView(player);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MAIN_DESTROYED is posted while this activity is still registered; it is unregistered
        // just after, together with the NotifyCenter observer.
        EventBus.getDefault().post(EventTags.MAIN_DESTROYED);
        EventBus.getDefault().unregister(this);
        NotifyCenter.getInstance().deleteObserver(this);
        if (netChangeReceiver != null) {
            // Setting the field to null afterwards keeps a later pass from unregistering the same
            // receiver twice, which would throw IllegalArgumentException.
            unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
        presenter.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 reloads the mine page bonus; the result code and data are
        // not checked.
        if (requestCode == 1 && minePager != null) {
            minePager.requestBonus();
        }
    }
}
