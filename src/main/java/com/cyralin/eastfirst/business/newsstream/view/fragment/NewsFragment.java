/*
 * Shows one channel's news stream in a pull-to-refresh XListView and acts as the view for a
 * NewsStreamPresenter that the constructor creates and starts. The presenter pushes data through
 * setNewsList, replaceNews, onNewsLoaded and appendNews, which all change the one newsList
 * instance that the adapter and the PreloadController were given, then call notifyDataSetChanged.
 * Each scroll callback recomputes a status code (0, 1 or 2) from the adapter's dividerPosition and
 * the visible range, and postNewsIconEvent broadcasts it through NotifyCenter as code 149, but
 * only after setRefreshRequested(true). A Handler repeats presenter.loadIfNeeded every 20 minutes
 * while the page is visible, and NotifyCenter code 17 re-applies night-mode colors.
 */
package com.cyralin.eastfirst.business.newsstream.view.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ali.auth.third.core.context.KernelContext;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.cyralin.common.base.BaseFragment;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.AreaChannelCache;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.channel.view.widget.BannerView;
import com.cyralin.eastfirst.business.channel.view.widget.CityChangeView;
import com.cyralin.eastfirst.business.channel.view.widget.LuckyBuyBannerView;
import com.cyralin.eastfirst.business.newsbreakfirst.NewsBreakfastPlayer;
import com.cyralin.eastfirst.business.newsbreakfirst.NewsBreakfastView;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.PreloadController;
import com.cyralin.eastfirst.business.newsstream.mvp.adapter.MeinvAdapter;
import com.cyralin.eastfirst.business.newsstream.adapter.NewsStreamAdapter;
import com.cyralin.eastfirst.business.newsstream.contract.NewsStreamContract;
import com.cyralin.eastfirst.business.newsstream.presentation.presenter.impl.NewsStreamPresenter;
import com.cyralin.eastfirst.business.search.view.newssearch.NewsSearchView;
import com.cyralin.eastfirst.common.domain.model.AoYunModelInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.domain.model.TabNewsIcon;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.CityListActivity;
import com.cyralin.eastfirst.common.view.fragemnt.FragmentView;
import com.cyralin.eastfirst.common.view.widget.CloseNewsPopupView;
import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 新闻列表
 */
@SuppressLint("ValidFragment")
public class NewsFragment extends BaseFragment implements NewsStreamContract.View2, FragmentView, Observer {

    /**
     * These views are injected by ButterKnife.bind in the first onCreateView and stay null before
     * it, so any method that touches them needs the root view to exist.
     */
    @BindView(R.id.layout_notify)
    RelativeLayout mLayoutNotify;
    @BindView(R.id.tv_notify)
    TextView mTvNotify;
    @BindView(R.id.loadingView)
    LoadingView mLoadingView;
    @BindView(R.id.lv_news_list)
    XListView mLvNewsList;
    @BindView(R.id.layout_root)
    RelativeLayout mLayoutRoot;

    /**
     * Inflated once and kept for the fragment's life; setUserVisibleHint also uses it as the check
     * that the bound views exist.
     */
    private View rootView;
    /**
     * 标题实体
     */
    private TitleInfo titleInfo;
    /**
     * 新闻列表 Adapter
     */
    private NewsStreamAdapter newsAdapter;

    private NewsBreakfastView breakfastView;

    /**
     * A single list shared by reference with the adapter and the PreloadController; callbacks
     * clear and refill it instead of assigning a new list, so both holders keep seeing the current
     * items.
     */
    private List<NewsEntity> newsList;
    /**
     * The activity passed to the constructor, used for adapters, popups and singletons instead of
     * getActivity().
     */
    private Activity activity;

    private NewsStreamPresenter presenter;

    /**
     * Used only on the pre-API-11 path of showNotify, to hide the notify bar one second after it
     * is shown.
     */
    private Timer timer;

    /**
     * Kept so that a notify animation still running can be cancelled when a newer message arrives.
     */
    private AnimatorSet animatorSet;

    /**
     * Looked up in initListView; hosts either a CityChangeView or a LuckyBuyBannerView, depending
     * on the channel.
     */
    private BannerView bannerView;

    /**
     * Created lazily in initListView and bound to the list view and newsList.
     */
    private PreloadController detailAnimator;

    /**
     * 新闻图标提醒
     */
    private int firstVisiblePos;

    /**
     * Snapshots refreshed by checkScrollState on each scroll callback; adapterHeaderCount holds
     * the adapter's dividerPosition, and 0 is handled as its own case.
     */
    private int lastVisiblePos;

    private int adapterHeaderCount;

    private int itemCount;

    //用来存储Item第一次显示的位置
    private List<Integer> displayedPositions;

    //新闻最新图标状态
    private int statusCode;

    /**
     * refreshRequested gates every icon broadcast; hasScrolledPastFive becomes true once a scroll
     * happens while newsList holds more than five items, and checkRefreshTimer requires it.
     */
    private boolean refreshRequested = false;
    private boolean hasScrolledPastFive = false;

    //Item点击回调接口
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(View view, Object object) {
            // Assumes the adapter always passes the clicked NewsEntity as the object.
            NewsEntity newsEntity = (NewsEntity) object;
            presenter.reportClick("click", newsEntity);
        }
    };

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reloadNews();
            ClickLog.report("88", null);
        }
    };

    private CloseNewsPopupView closePopup;

    /**
     * The popup keeps the position and entity captured when it opened; that entity is removed from
     * newsList and the same position and entity are reported afterwards.
     */
    private NewsStreamAdapter.OnItemActionListener deleteItemListener = new NewsStreamAdapter.OnItemActionListener() {
        @Override
        public void onItemAction(final View btnNewsDelete, final int position, final NewsEntity entity) {
            // A new popup is made for each tap and kept in closePopup so that onDestroy can close
            // the latest one.
            closePopup = new CloseNewsPopupView(activity);
            closePopup.initData(entity);
            closePopup.showPopupWindow(btnNewsDelete);
            closePopup.setDeleteNewsListener(new CloseNewsPopupView.DeleteNewsListener() {
                @Override
                public void deleteNews(String reasonType) {
                    ClickLog.report("163", null);
                    //删除新闻
                    newsList.remove(entity);
                    newsAdapter.notifyDataSetChanged();
                    AppUtils.showToast(activity.getResources().getString(
                            R.string.close_popup_hint));
                    presenter.reportItemClick(position, entity, titleInfo.getType(), reasonType);

                    presenter.removeNews(entity);
                }
            });
        }
    };
    //页面可见时每20分钟检查一次自动刷新
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // When the page is hidden the runnable returns without reposting itself, so the cycle
            // stops until scheduleRefresh runs again from onCreate or setUserVisibleHint(true).
            if (getUserVisibleHint()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.loadIfNeeded();
                        // The next check is posted only after loadIfNeeded; 1000 * 60 * 20 is
                        // 1,200,000 ms, or 20 minutes.
                        handler.postDelayed(refreshRunnable, 1000 * 60 * 20);
                    }
                });
            }
        }
    };
    /**
     * Created in onCreate, so scheduleRefresh and onDestroy rely on onCreate having run first.
     */
    private Handler handler;

    @SuppressLint("ValidFragment")
    public NewsFragment(Activity activity, TitleInfo titleInfo, NewsBreakfastView breakfastView) {
        this.titleInfo = titleInfo;
        this.breakfastView = breakfastView;
        this.newsList = new ArrayList<>();
        this.activity = activity;
        displayedPositions = new ArrayList<>();
        displayedPositions.clear();
        presenter = new NewsStreamPresenter(this.activity, this.titleInfo, this);
        presenter.loadAoYunStatusAsync();
        presenter.onCreate();
        hasScrolledPastFive = false;
    }

    public void setRefreshRequested(boolean refreshRequested) {
        this.refreshRequested = refreshRequested;
        // Turning the flag on sends one event right away with the current statusCode and no
        // animation.
        if (this.refreshRequested) {
            postNewsIconEvent(false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before scheduleRefresh on the next line uses it.
        handler = new Handler();
        scheduleRefresh();
    }

    @Override
    public void setPresenter(NewsStreamContract.Presenter presenter) {
        // Hands the presenter to setViewListener, whose body is empty, so the presenter built in
        // the constructor stays in use.
        setViewListener(presenter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible does work here; when the page is hidden, the refresh runnable
        // finds out through getUserVisibleHint.
        if (isVisibleToUser) {
            presenter.setCurrentChannel();
            ClickLog.report("44", PageHolder.type);
            // setUserVisibleHint can arrive before onCreateView, when rootView and the bound views
            // are still null, so the view work is skipped then.
            if (rootView != null) {
                presenter.loadIfNeeded();

                checkRefreshTimer();
                // If the pull header shows more than 40 while the list is empty, the tab icon is
                // reset to status 0.
                if (mLvNewsList.getHeadVisibleHeight() > 40 && (newsList == null || newsList.size() == 0)) {
                    setStatusCode(0);
                    postNewsIconEvent(false);
                }
                // Calling scheduleRefresh again restarts the 20-minute countdown from now each
                // time the page becomes visible.
                scheduleRefresh();

            }
        }
    }


    private void scheduleRefresh() {
        // Removing first keeps at most one refreshRunnable pending from this path.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000 * 60 * 20);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates, binds, registers the observer and loads cached news; later
        // calls reuse rootView and detach it from its old parent, because a view cannot be added
        // to a second parent.
        if (rootView == null) {
            // Registered only here, once, and removed in onDestroy.
            NotifyCenter.getInstance().addObserver(this);
            rootView = inflater.inflate(R.layout.fragment_news, null);
            ButterKnife.bind(this, rootView);
            initListView();
            boolean isVisible = getUserVisibleHint();
            // The presenter is told whether the page is visible at the moment the cache loads.
            presenter.loadCachedNews(isVisible);
        } else {

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // newsAdapter is null until initListView runs in the first onCreateView.
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }


    }

    public void initListView() {
        mLvNewsList.setPullRefreshEnable(true);
        mLvNewsList.setAutoLoadEnable(true);
        // Load-more starts disabled; the presenter turns it on through setLoadMoreEnabled.
        setLoadMoreEnabled(false);
        mLvNewsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                checkScrollState();

                // This depends on the list size, not the scroll offset: any scroll callback while
                // more than five items are loaded sets the flag.
                if (null != newsList && newsList.size() > 5) {
                    hasScrolledPastFive = true;
                }

                if (getUserVisibleHint()) {

                    // On the channel named channel_name_toutiao, the floating breakfast view is
                    // hidden while the adapter's breakfast row is on screen. The visible positions
                    // minus one are compared: first 3 and last 8 give 2..7, so a breakfast
                    // position of 5 hides the view.
                    if (getResources().getString(R.string.channel_name_toutiao).equals(
                            titleInfo.getName())) {
                        int start = mLvNewsList
                                .getFirstVisiblePosition() - 1;
                        int end = mLvNewsList
                                .getLastVisiblePosition() - 1;
                        if (newsAdapter.getBreakfastPosition() >= start
                                && newsAdapter.getBreakfastPosition() <= end) {
                            breakfastView.setVisibility(View.GONE);
                        } else {
                            // Off screen, the view shows only while the NewsBreakfastPlayer
                            // singleton holds a media player.
                            if (NewsBreakfastPlayer.getInstance(activity)
                                    .getMediaPlayer() == null) {
                                breakfastView.setVisibility(View.GONE);
                            } else {
                                breakfastView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (NewsBreakfastPlayer.getInstance(activity)
                                .getMediaPlayer() == null) {
                            breakfastView.setVisibility(View.GONE);
                        } else {
                            breakfastView.setVisibility(View.VISIBLE);
                        }
                    }
                }


            }
        });

        mLvNewsList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The last refresh time is stored per channel under "channel_refresh_time" plus
                // the channel type; a stored 0 means none, so the header label is left empty.
                long refreshTime = PreferenceUtils.getLong(AppUtils.getContext(), "channel_refresh_time" + titleInfo.getType(), 0L);
                mLvNewsList.setRefreshTime(refreshTime == 0 ? "" : AppUtils.getString(R.string.dragdown_last_refresh_time) + TimeUtils.formatTime(refreshTime));
                presenter.loadNewsList();

                // A pull refresh resets the icon to status 0 and clears the recorded positions, so
                // the icon animation can fire again on later scrolls.
                setStatusCode(0);
                postNewsIconEvent(false);

                displayedPositions.clear();

                // On a located area channel, the banner is shown again after a refresh when the
                // list has items.
                if (ChannelManager.getInstance(KernelContext.context).isAreaConfigured() && ChannelManager.getInstance(activity).isLocatedChannel(titleInfo)) {
                    if (newsList.size() > 0) {
                        String newsType = newsList.get(0).getType();
                        if ("weather_flag".equals(newsType)) {
                            bannerView.setVisibility(View.VISIBLE);
                        } else {
                            bannerView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });

        // The "meinv" channel uses MeinvAdapter without the click or delete listeners; both
        // adapters get the divider click that reloads.
        if ("meinv".equals(titleInfo.getType())) {
            newsAdapter = new MeinvAdapter(activity, titleInfo, newsList);
        } else {

            newsAdapter = new NewsStreamAdapter(activity, titleInfo, newsList);
            newsAdapter.setItemClickListener(itemClickListener);
            newsAdapter.setItemActionListener(deleteItemListener);
        }
        newsAdapter.setDividerClickListener(reloadClickListener);
        mLvNewsList.setAdapter(newsAdapter);

        // Created only once; bindListView ties it to the same shared newsList.
        if (detailAnimator == null) {
            detailAnimator = new PreloadController<>();
        }
        detailAnimator.bindListView(mLvNewsList, newsList);

        bannerView = (BannerView) rootView.findViewById(R.id.click_change_location);

        // The city banner child is added only once, thanks to the child count check, and starts
        // hidden. It is started from KernelContext.context, which is why FLAG_ACTIVITY_NEW_TASK is
        // set on the intent.
        if (ChannelManager.getInstance(KernelContext.context).isAreaConfigured() && ChannelManager.getInstance(activity).isLocatedChannel(titleInfo)) {
            if (bannerView.getChildCount() == 0) {
                View view = new CityChangeView(activity);
                bannerView.addView(view);
            }
            bannerView.setVisibility(View.GONE);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), CityListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FROM_BANNER", AreaChannelCache.getInstance(activity).getSelectedArea());
                    intent.putExtra("FROM_TITLE", titleInfo.getName());
                    KernelContext.context.startActivity(intent);
                }
            });
        }

        // If both banner conditions hold, the first child added stays, while visibility,
        // background and click listener come from this block.
        if (NewsSearchView.isLuckyWord(titleInfo.getName())) {
            if (bannerView.getChildCount() == 0) {
                View view = new LuckyBuyBannerView(activity);
                bannerView.addView(view);
            }
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBackgroundResource(R.drawable.lucky_buy_banner);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsSearchView.openIntegralPage(activity);
                }
            });
        }
    }

    /**
     * 更新夜间模式
     */
    public void updateNightMode() {

        // BaseApplication.isNightMode chooses the night colors here and in showNotify.
        if (BaseApplication.isNightMode) {
            mLayoutRoot.setBackgroundColor(AppUtils.getColor(R.color.common_bg_white_night));
        } else {
            mLayoutRoot.setBackgroundColor(AppUtils.getColor(R.color.color_19));
        }

        mLvNewsList.updateFootView();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void showNotify(String notify) {
        mTvNotify.setText(notify);
        if (BaseApplication.isNightMode) {
            mLayoutNotify.setBackgroundColor(AppUtils.getColor(R.color.dragdown_bg_night));
            mTvNotify.setTextColor(AppUtils.getColor(R.color.dragdown_font_night));
        } else {
            mLayoutNotify.setBackgroundColor(AppUtils.getColor(R.color.dragdown_bg_yellow_day));
            mTvNotify.setTextColor(AppUtils.getColor(R.color.dragdown_font_yellow_day));
        }
        // Below API 11, a Timer hides the bar after 1000 ms. Any earlier timer is cancelled first,
        // so its task cannot hide the new message, and the hide step is posted back to the UI
        // thread.
        if (Build.VERSION.SDK_INT < 11) {
            if (timer != null) {
                timer.cancel();
                mLayoutNotify.setVisibility(View.GONE);
            }
            mTvNotify.setText(notify);
            mLayoutNotify.setVisibility(View.VISIBLE);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLayoutNotify.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        } else {
            // Otherwise three animations run in sequence: slide from -height to 0 over 300 ms,
            // hold at 0 for 600 ms, then slide back to -height over 300 ms, 1.2 s in all.
            com.nineoldandroids.view.ViewHelper.setAlpha(mLayoutNotify, 0.9f);
            // Cancelling a running set fires onAnimationCancel, which hides the bar before the new
            // set's onAnimationStart shows it again.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            PropertyValuesHolder alphaAppear = PropertyValuesHolder.ofFloat("y", -mLayoutNotify.getHeight(), 0f);// 从顶部滑入
            PropertyValuesHolder alphaStay = PropertyValuesHolder.ofFloat("y", 0f, 0f);// 停留
            PropertyValuesHolder alphaDis = PropertyValuesHolder.ofFloat("y", 0f, -mLayoutNotify.getHeight());// 向上滑出
            ObjectAnimator animOut = ObjectAnimator.ofPropertyValuesHolder(mLayoutNotify, alphaAppear);
            ObjectAnimator animIn = ObjectAnimator.ofPropertyValuesHolder(mLayoutNotify, alphaStay);
            ObjectAnimator animStay = ObjectAnimator.ofPropertyValuesHolder(mLayoutNotify, alphaDis);
            animOut.setDuration(300);
            animIn.setDuration(600);
            animStay.setDuration(300);
            animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                    mLayoutNotify.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                    mLayoutNotify.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                    mLayoutNotify.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                }
            });
            // Both after() links make the order slide-in, hold, slide-out.
            animatorSet.play(animIn).after(animOut);
            animatorSet.play(animStay).after(animIn);
            animatorSet.start();
        }
    }

    @Override
    public void finishRefresh(String message) {
        // Ends the pull-refresh state before the message is shown in the notify bar.
        mLvNewsList.stopRefresh();
        showNotify(message);
    }

    @Override
    public void showNoNetwork() {
        // The no-network state is shown only when there is nothing to display; loaded content is
        // left as it is.
        if (null == newsList || newsList.size() == 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.onNonetwork();
        }
    }

    @Override
    public void notifyNoMoreData(boolean noNetwork) {
        newsAdapter.notifyDataSetChanged();
        // Unlike showNoNetwork, this shows the no-network state even when items are already
        // listed.
        if (noNetwork) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.onNonetwork();
        }
    }

    @Override
    public void setNewsList(List<NewsEntity> list) {
        // clear plus addAll keeps the same list instance that the adapter and PreloadController
        // hold.
        newsList.clear();
        newsList.addAll(list);
        newsAdapter.notifyDataSetChanged();
        mLoadingView.onLoadingSucess();
    }

    @Override
    public void notifyDataChanged() {
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataRefreshed() {
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendNews(List<NewsEntity> list) {
        newsList.addAll(list);
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataMoreLoaded() {
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataUpdated() {
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void replaceNews(List<NewsEntity> list) {
        newsList.clear();
        newsList.addAll(list);

        // The list is updated even before the adapter exists; the adapter sees the items when it
        // is built, since it gets this same list.
        if (hasAdapter()) {
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNewsLoaded(List<NewsEntity> list) {
        // list must not be null, since its size is logged before it is copied.
        Logger.debug("newsList.size()==" + list.size());
        newsList.clear();
        newsList.addAll(list);
        mLoadingView.onLoadingSucess();
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAoYunInfo(AoYunModelInfo aoYunModelInfo) {
        newsAdapter.setAoyunInfo(aoYunModelInfo);
        newsAdapter.notifyDataSetChanged();

    }

    @Override
    public void setLoadMoreEnabled(boolean enable) {
        mLvNewsList.setPullLoadEnable(enable);
    }

    @Override
    public boolean hasAdapter() {
        return newsAdapter != null;
    }

    @Override
    public void stopLoadMore() {
        mLvNewsList.stopLoadMore();
    }

    @Override
    public void onDestroy() {
        // The pending refresh and the NotifyCenter registration are dropped before
        // super.onDestroy, so neither can reach a destroyed fragment.
        handler.removeCallbacks(refreshRunnable);
        NotifyCenter.getInstance().deleteObserver(this);

        super.onDestroy();

        if (closePopup != null) {
            closePopup.closePopupWindow();
        }
    }

    @Override
    public void reloadNews() {
        // The loading state is shown now, while autoRefresh is posted to run after the current UI
        // pass; the icon reset matches a pull refresh.
        mLoadingView.onLoading();
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                mLvNewsList.autoRefresh();
            }
        });
        setStatusCode(0);
        postNewsIconEvent(false);

        displayedPositions.clear();
    }

    /**
     * 检查滚动新闻的状态
     */
    private void checkScrollState() {
        //listview第一个可见位置
        firstVisiblePos = mLvNewsList.getFirstVisiblePosition();
        // lastVisiblePos and itemCount are recorded for each scroll, though only the first and
        // last visible positions drive the checks below.
        lastVisiblePos = mLvNewsList.getLastVisiblePosition();
        //第一个分页符的位置
        adapterHeaderCount = newsAdapter.dividerPosition;
        itemCount = newsAdapter.getCount();

        // At position 0 the method returns early and statusCode keeps its value.
        if (firstVisiblePos == 0) {
            return;
        }

        // The first visible position is recorded on every callback, repeats included, until ten
        // entries exist; the animation flag is true only while at most one entry has been
        // recorded.
        if (firstVisiblePos >= 1) {
            if (displayedPositions.size() < 10) {
                displayedPositions.add(firstVisiblePos);
            }
        }

        // With dividerPosition 0 the status becomes 1 unless it is already 2. Otherwise, with
        // dividerPosition 12, a last visible position of 10 gives status 1 and 13 gives status 2
        // with animation. Once 2, later scrolls post nothing until a refresh or reload sets 0.
        if (adapterHeaderCount == 0) {
            if (statusCode != 2) {
                boolean showAnim = false;

                if (1 < displayedPositions.size()) {
                    showAnim = false;
                } else if (displayedPositions.size() >= 0) {
                    showAnim = true;
                }

                setStatusCode(1);
                postNewsIconEvent(showAnim);
            }
        } else {
            if (statusCode == 2) return;

            boolean showAnim = false;
            if (lastVisiblePos < adapterHeaderCount + 1) {
                if (1 < displayedPositions.size()) {
                    showAnim = false;
                } else if (displayedPositions.size() >= 0) {
                    showAnim = true;
                }
                setStatusCode(1);
            } else {
                setStatusCode(2);
                // In this branch lastVisiblePos is at least adapterHeaderCount + 1, so this test
                // always yields true.
                if (lastVisiblePos < adapterHeaderCount) {
                    showAnim = false;
                } else {
                    showAnim = true;
                }
            }

            postNewsIconEvent(showAnim);

        }
    }

    private void postNewsIconEvent(boolean showAnim) {
        // Does nothing until setRefreshRequested(true). It broadcasts to every NotifyCenter
        // observer, including this fragment, whose update ignores codes other than 17.
        if (refreshRequested) {
            TabNewsIcon tabNewsIcon = new TabNewsIcon();
            tabNewsIcon.setStatusCode(statusCode);
            tabNewsIcon.setChangsIconAnim(showAnim);
            NotifyMsgEntity msgEntity = new NotifyMsgEntity();
            msgEntity.setCode(149);
            msgEntity.setData(tabNewsIcon);
            NotifyCenter.getInstance().notifyObservers(msgEntity);
        }
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Empty body, so setPresenter has no effect.
     */
    public void setViewListener(NewsStreamContract.Presenter presenter) {
    }

    /**
     * 距离上次刷新满20分钟还剩的时间
     */
    public long getRemainingRefreshTime() {
        long remainTime;
        // 1,200,000 ms is 20 minutes minus the time since the channel's last refresh. A refresh 15
        // minutes ago gives 300,000 ms, anything over 20 minutes gives a negative value, and a
        // stored 0 gives a large negative value.
        long lastRefreshTime = PreferenceUtils.getLong(AppUtils.getContext(), "channel_refresh_time" + titleInfo.getType(), 0L);
        long nowTime = System.currentTimeMillis();
        remainTime = nowTime - lastRefreshTime;
        return 1200000 - remainTime;
    }

    public void checkRefreshTimer() {
        long waitTime = getRemainingRefreshTime();
        // At 10 minutes or less remaining, and once hasScrolledPastFive is set, the status becomes
        // 2 at 5 minutes or less remaining and 1 otherwise; in every other case the current status
        // is posted unchanged.
        if (waitTime <= 600000 && hasScrolledPastFive) {
            //十分钟，出现提醒
            if (waitTime <= 300000) {
                setStatusCode(2);
                postNewsIconEvent(false);
            } else {
                setStatusCode(1);
                postNewsIconEvent(false);
            }
            hasScrolledPastFive = true;
        } else {
            postNewsIconEvent(false);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any data sent through NotifyCenter is cast to NotifyMsgEntity; code 17 recolors the
        // root, the footer and the list's night views.
        NotifyMsgEntity notifyMsgEntity = (NotifyMsgEntity) data;
        if (notifyMsgEntity.getCode() == 17) {
            updateNightMode();
            mLvNewsList.updateNightView();
        }
    }

    @Override
    public void refresh() {
        // The refresh request and the load-fail click both lead to reloadNews.
        reloadNews();
    }

    @OnClick(R.id.layout_load_fail)
    void onReLoadClick() {
        reloadNews();
    }
}
