/*
 * A fragment that shows a pull-to-refresh list of video items for one channel and plays one item
 * at a time in a single shared player view, which it moves between list rows. A presenter created
 * in the constructor loads data and reports back through newsCallback. Its methods update the
 * newsList in place, notify the adapter, end the list's refresh or load-more state, show a short
 * banner, and in most cases detach and stop the player. initViews, reached through onCreateView,
 * must run before any callback that touches listView, loadingView or player. The fields
 * currentPlayPosition, autoResume and restoreOnPortrait tie together the cover and info clicks,
 * onPause and onConfigurationChanged.
 */
package com.cyralin.eastfirst.business.video.view.fragement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.common.base.BaseFragment;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.video.adapter.VideoListAdapter;
import com.cyralin.eastfirst.business.video.callback.PlayPermissionCallback;
import com.cyralin.eastfirst.business.video.contract.presenter.VideoListPresenterImpl;
import com.cyralin.eastfirst.business.video.impl.VideoOperationLogger;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.VideoItemView;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.fragemnt.NewsListCallback;
import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.receiver.NetChangeOrUnlockReceiver;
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
 * 小视频Fragment
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends BaseFragment implements Observer {

    /**
     * 栏目信息
     */
    private TitleInfo channel;

    /**
     * The Activity passed to the constructor. It is used for resources, the presenter, the adapter
     * and the player, so it is set before the fragment is attached, unlike getActivity().
     */
    private Activity activity;

    /**
     * 我们正在播放小视频的位置
     */
    private int currentPlayPosition = -1;

    /**
     * 页面暂停时是否释放播放器
     */
    private boolean autoResume = true;

    /**
     * 切回竖屏时是否将播放器放回列表项
     */
    private boolean restoreOnPortrait = true;

    /**
     * 视频列表listView
     */
    private XListView listView;
    /**
     * 视频列表adapter
     */
    private VideoListAdapter adapter;

    /**
     * Inflated once and then kept. When it is non-null, onCreateView reuses it and
     * setUserVisibleHint may ask the presenter to refresh stale data.
     */
    private View rootView;

    /**
     * 加载中界面
     */
    private LoadingView loadingView;

    /**
     * 视频播放器
     */
    private VideoItemView player;
    /**
     * 视频数据类表
     */
    private List<NewsEntity> newsList;
    /**
     * 链接wifi警示弹出框，移动网络时候提示
     */
    private CommonHintDialog hintDialog;
    /**
     * 通知view的父控件
     */
    private RelativeLayout notifyLayout;
    /**
     * 通知的文字
     */
    private TextView notifyText;

    /**
     * Loaded from resources in the constructor. showNotify shows it when a refresh brings nothing
     * new.
     */
    private String restHint;
    /**
     * Banner text for failed refreshes and failed next-page loads.
     */
    private String networkErrorHint;

    /**
     * Used only on the pre-API-11 banner path. It is kept so that a new banner can cancel the
     * previous banner's pending hide.
     */
    private Timer hideTimer;

    /**
     * The current banner animation. It is kept so that a new banner can cancel one that is still
     * running.
     */
    private AnimatorSet notifyAnimator;

    /**
     * Built in the constructor with newsCallback, so every load result comes back into this
     * fragment's callback object.
     */
    private VideoListPresenterImpl presenter;

    /**
     * Set in initViews. playVideoAt posts one play log through it each time playback starts.
     */
    private VideoOperationLogger videoReporter;


    @Override
    public void reload() {
        // Takes the same path as tapping the loading view or the adapter's click listener: the
        // loading state is shown and listView.autoRefresh() is posted.
        newsCallback.showLoading();
    }

    /**
     * A fragment the framework recreates on its own would not get these arguments; the
     * ValidFragment lint warning is suppressed for this constructor. Instance field initializers
     * such as newsCallback run before this body, so newsCallback is already non-null when the
     * presenter receives it. newsList is created here and is never reassigned, only changed in
     * place.
     */
    public VideoFragment(Activity activity, TitleInfo channel) {
        this.channel = channel;
        newsList = new ArrayList<>();
        this.activity = activity;
        presenter = new VideoListPresenterImpl(activity, channel, newsCallback);
        restHint = activity.getResources().getString(R.string.ss_have_a_rest);
        networkErrorHint = activity.getResources().getString(R.string.net_connect_failed);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, the page copies its channel type into the BaseApplication globals.
        // The stale check is skipped until rootView exists, because presenter callbacks use the
        // views.
        if (isVisibleToUser) {//用户可见
            syncChannelId();
            if (rootView != null) {
                presenter.refreshIfStale();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Observer registration, inflation and the first fetch happen only once. A later call
        // reuses the cached view after removing it from its old parent, since a view can have only
        // one parent and the returned view is added again.
        if (rootView == null) {
            // Paired with deleteObserver in onDestroy.
            NotifyCenter.getInstance().addObserver(this);
            rootView = inflater.inflate(R.layout.fragment_video, container, false);
            initViews(rootView);
            presenter.fetchInfo();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        applyTheme();
        return rootView;
    }


    /**
     * The order matters here. rootLayout and listView must be found before applyTheme, and player
     * must be fetched before initAdapter, which passes player to the adapter.
     */
    public void initViews(View rootView) {
        notifyLayout = rootView.findViewById(R.id.layout_video_notify);
        notifyText = rootView.findViewById(R.id.tv_video_notify);
        rootLayout = rootView.findViewById(R.id.video_fragment_root);
        listView = rootView.findViewById(R.id.videolistView);
        loadingView = rootView.findViewById(R.id.videoloadingView);
        loadingView.setOnClickListener(reloadClickListener);
        // The player comes from the manager singleton. The same view instance is moved between
        // rows, so every placement first detaches it from its current parent.
        player = VideoPlayerManager.getInstance(getActivity()).getPlayer();
        videoReporter = VideoOperationLogger.getInstance(activity);
        initRefresh();
        initAdapter();
        listView.setAdapter(adapter);
        applyTheme();
    }

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            newsCallback.showLoading();
        }
    };

    /**
     * BaseApplication.isNightMode selects the night colors. This runs on every onCreateView,
     * including for a reused view.
     */
    private void applyTheme() {
        if (BaseApplication.isNightMode) {
            rootLayout.setBackgroundColor(AppUtils.getColor(R.color.common_bg_white_night));
        } else {
            rootLayout.setBackgroundColor(AppUtils.getColor(R.color.color_19));
        }
        listView.updateNightView();
    }

    private RelativeLayout rootLayout;


    /**
     * Pull-to-refresh is always on. Pull-to-load is switched by updatePullLoadState according to
     * the list size.
     */
    private void initRefresh() {
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);
        updatePullLoadState();
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The last refresh time is stored per channel type. A value of 0 means none was
                // stored, and an empty label is shown. finishRefresh writes the current time, so
                // the next pull shows the label text followed by the formatted time.
                long currentTime = PreferenceUtils.getLong(AppUtils.getContext(), "video_channel_refresh_time" +
                        channel.getType(), 0);
                String refreshTimeStr = "";
                if (currentTime != 0) {
                    refreshTimeStr = AppUtils.getString(R.string.dragdown_last_refresh_time) + TimeUtils.formatTime(currentTime);
                }
                listView.setRefreshTime(refreshTimeStr);
                presenter.refresh();
                // The player is detached and stopped as soon as a refresh starts, so it does not
                // stay inside a row whose data is about to change.
                releaseVideoPlayer();
            }

            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }
        });
    }


    private void initAdapter() {
        // The adapter receives newsList, listView and player. The cover click plays in place. The
        // info click clears autoResume, so the next visible onPause skips releasing the player
        // once and then sets autoResume back to true.
        adapter = new VideoListAdapter(activity, channel, newsList, listView, player);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickLog.report("134", "");
                newsCallback.showLoading();
            }
        });
        adapter.setCoverClickListener(new VideoListAdapter.OnCoverClickListener() {
            @Override
            public void onCoverClicked(final int position, final VideoListAdapter.ViewHolder viewHolder) {
                playVideoAt(position, viewHolder);
            }
        });

        adapter.setInfoClickListener(new VideoListAdapter.OnInfoClickListener() {
            @Override
            public void onInfoClicked() {
                autoResume = false;
            }
        });
    }

    /**
     * Also called on error paths (showError, onNewerNewsFailed), so the stored refresh time is
     * updated whether or not the load succeeded.
     */
    private void finishRefresh(String tips) {
        listView.stopRefresh();
        PreferenceUtils.putLong(AppUtils.getContext(),
                "video_channel_refresh_time" + channel.getType(),
                System.currentTimeMillis());
        showNotify(tips);
        releaseVideoPlayer();
    }

    /**
     * A banner appears only when hasNext is false, which only onNextPageFailed passes.
     * appendNextPage and onNoMorePages pass true and show nothing.
     */
    private void finishLoadMore(boolean hasNext) {
        listView.stopLoadMore();
        if (!hasNext) {
            showNotify(networkErrorHint);
        }
    }

    private void updatePullLoadState() {
        // The threshold is 10 items. With 9 items pull-to-load is disabled, and with 10 or more it
        // is enabled. A null list also disables it.
        if (newsList != null && newsList.size() >= 10) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Playback starts only after the manager calls onAllowed. Nothing happens on onDenied.
     * position is the data index into newsList, not the list view position.
     */
    private void playVideoAt(final int position, final VideoListAdapter.ViewHolder viewHolder) {
        VideoPlayerManager.getInstance(activity).play(activity, new PlayPermissionCallback() {
            @Override
            public void onAllowed() {
                currentPlayPosition = position;
                // removeAllViews empties the player's current parent completely, so the previous
                // row's container loses the player along with anything else it held.
                ViewGroup parent = (ViewGroup) player.getParent();
                if (parent != null) {
                    parent.removeAllViews();

                }

                FrameLayout videoContainer = viewHolder.videoContainer;
                videoContainer.removeAllViews();
                videoContainer.addView(player);

                // This check comes after the player is placed, so with an empty list the player
                // sits in the row without playing.
                if (newsList == null || newsList.size() == 0) {
                    return;
                }

                NewsEntity newsEntity = newsList.get(position);
                if (newsEntity != null) {
                    player.setLocalActivityContext(activity);
                    // The position is passed as a string. The same index and the entity's link and
                    // duration go to the operation log on the next line.
                    player.play(newsEntity, position + "", "newslist", "list");
                    videoReporter.postOperationLog(newsEntity.getType(), position + "", newsEntity.getVideo_link(), newsEntity.getVideoalltime() + "", "0", "0", "play", "newslist");

                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Builds the app name followed by the update template filled with the item count. A null list
     * counts as 0. For example, a list of 5 items fills the template with "5".
     */
    public String buildUpdateTip(List<NewsEntity> result) {
        String template = activity.getResources().getString(R.string.ss_pattern_update);
        return activity.getResources().getString(com.cyralin.eastnews.R.string.app_name) + String.format(template, (result != null ? result.size() : 0) + "");
    }

    /**
     * Same text as the list overload but with a precomputed count. replaceNews uses it.
     */
    public String buildUpdateTip(int result) {
        String template = activity.getResources().getString(R.string.ss_pattern_update);
        return activity.getResources().getString(com.cyralin.eastnews.R.string.app_name) + String.format(template, result + "");
    }

    private void syncChannelId() {
        // The subchannel is set to the same value as the channel.
        BaseApplication.channel = channel.getType();
        BaseApplication.subchannel = BaseApplication.channel;
    }

    /**
     * Removes at most one existing divider marker, then inserts a new divider at index 0 and puts
     * the new items in front of it. For example, old [A, divider, B] with result [C, D] becomes
     * [A, B], then [divider, A, B], then [C, D, divider, A, B]. result must not be null, or addAll
     * throws NullPointerException.
     */
    private void prependNews(List<NewsEntity> result) {
        if (newsList != null && newsList.size() > 0) {
            for (int i = 0; i < newsList.size(); i++) {
                if ("divider_flag".equals(newsList.get(i).getType())) {
                    newsList.remove(i);
                    break;
                }
            }
        }
        NewsEntity dividerNewsEntity = new NewsEntity();
        dividerNewsEntity.setType("divider_flag");
        newsList.add(0, dividerNewsEntity);
        newsList.addAll(0, result);
    }

    /**
     * 替换已有的新闻列表
     */
    private void replaceNews(List<NewsEntity> newsList) {
        // The parameter shadows the field, so this.newsList refers to the stored list. count
        // starts at the number of new items and drops by one for each match of a non-empty URL
        // among the first min(old, new) stored items.
        int count = 0;

        if (newsList != null) {
            count = newsList.size();
            // Example: stored [u1, u2, u3] and new [u4, u1] give a compared range of 2. u4 matches
            // nothing and u1 matches stored index 0, so count goes from 2 to 1. One new URL that
            // matches several stored items lowers count once per match, so count can reach zero or
            // below.
            for (int i = 0; i < newsList.size(); i++) {
                final String url = newsList.get(i).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    int size = this.newsList.size();
                    if (size > newsList.size()) {
                        size = newsList.size();
                    }
                    for (int j = 0; j < size; j++) {
                        if (url.equals(this.newsList.get(j).getUrl())) {
                            count--;
                        }
                    }
                }
            }
        }

        // The field's list object is kept, emptied and refilled, not replaced.
        this.newsList.clear();
        if (newsList != null) {
            this.newsList.addAll(0, newsList);
        }
        adapter.notifyDataSetChanged();
        String divider = restHint;
        // When count is positive the tip reports it. Otherwise the rest hint is shown.
        if (count > 0) {
            divider = buildUpdateTip(count);
        }

        loadingView.onLoadingSucess();
        finishRefresh(divider);


    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showNotify(String message) {
        notifyText.setText(message);
        if (BaseApplication.isNightMode) {
            notifyLayout.setBackgroundColor(AppUtils.getColor(R.color.dragdown_bg_night));
            notifyText.setTextColor(AppUtils.getColor(R.color.dragdown_font_night));
        } else {
            notifyLayout.setBackgroundColor(AppUtils.getColor(R.color.dragdown_bg_yellow_day));
            notifyText.setTextColor(AppUtils.getColor(R.color.dragdown_font_yellow_day));
        }


        // On this path a previous timer is cancelled and the banner hidden first, so two timers
        // never race to hide a newer banner.
        if (Build.VERSION.SDK_INT < 11) {
            if (hideTimer != null) {
                hideTimer.cancel();
                notifyLayout.setVisibility(View.GONE);
            }

            notifyText.setText(message);
            notifyLayout.setVisibility(View.VISIBLE);


            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the visibility change is posted
                    // to the UI thread.
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        } else {
            int delay = 600;
            // Translucency is set on every call, on this path only.
            com.nineoldandroids.view.ViewHelper.setAlpha(notifyLayout, 0.9f);

            // 创建一个动画
            if (notifyAnimator != null && notifyAnimator.isRunning()) {
                notifyAnimator.cancel();
            }

            notifyAnimator = new AnimatorSet();
            // The heights are read at call time. If the layout has not been measured yet, its
            // height is 0, so the banner appears and disappears in place without sliding.
            PropertyValuesHolder animOut1 = PropertyValuesHolder.ofFloat("y", new float[]{-notifyLayout.getHeight(), 0.0f});
            PropertyValuesHolder animOut2 = PropertyValuesHolder.ofFloat("y", new float[]{0.0f, 0.0f});
            PropertyValuesHolder animOut3 = PropertyValuesHolder.ofFloat("y", new float[]{0.0f, -notifyLayout.getHeight()});
            ObjectAnimator toUp = ObjectAnimator.ofPropertyValuesHolder(notifyLayout, new PropertyValuesHolder[]{animOut1});
            ObjectAnimator hold = ObjectAnimator.ofPropertyValuesHolder(notifyLayout, new PropertyValuesHolder[]{animOut2});
            ObjectAnimator toDown = ObjectAnimator.ofPropertyValuesHolder(notifyLayout, new PropertyValuesHolder[]{animOut3});

            toUp.setDuration(300);
            hold.setDuration(delay);
            toDown.setDuration(300);

            // 设置事件监听器
            notifyAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) { // 动画开始

                    notifyLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    notifyLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    notifyLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            });

            // 播放动画
            notifyAnimator.play(hold).after(toUp);
            notifyAnimator.play(toDown).after(hold);
            notifyAnimator.start();

        }

    }


    private void showMobileDataDialog(Context context) {
        // Acts only when the device is on a mobile network and the player is currently playing.
        // Otherwise the notification is ignored.
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE && player.isPlaying()) {
            player.pause();
            // The dialog is built once, with the context from the first call, and reused
            // afterwards. It cannot be cancelled, so one of the two buttons must be pressed.
            if (hintDialog == null) {
                this.hintDialog = new CommonHintDialog(context, R.style.WeslyDialog);
                hintDialog.setCanceledOnTouchOutside(false);
                hintDialog.setCancelable(false);
                hintDialog.setConfirmTxt(AppUtils.getString(R.string.start_play));
                hintDialog.setCancelTxt(AppUtils.getString(R.string.stop_play));
                hintDialog.setContent(AppUtils.getString(R.string.in_mobile));
                hintDialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {
                    @Override
                    public void confirm() {

                        hintDialog.dismiss();
                        player.resume();

                    }

                    @Override
                    public void cancel() {
                        hintDialog.dismiss();
                        // Cancel stops the player, calls enterFullScreen and then empties the
                        // player's parent, like releaseVideoPlayer but with detaching done last.
                        player.stop();
                        player.enterFullScreen();
                        ViewGroup parent = (ViewGroup) player.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                    }
                });
            }
            hintDialog.show();
        }

    }

    private VideoListAdapter.ViewHolder getViewHolder(int position) {
        // Converts a data index to a list position by adding one, then to a child index relative
        // to the first visible row. For example, data index 4 with first visible 3 gives position
        // 5 and child 2. The result is null above the visible range or when getChildAt returns
        // null, which happens below it. The row's tag is expected to be a ViewHolder.
        position++;
        final int firstVisible = listView.getFirstVisiblePosition();
        final int childIndex = position - firstVisible;
        if (childIndex >= 0) {
            View child = listView.getChildAt(childIndex);
            if (child != null) {
                Object tag = child.getTag();
                return (VideoListAdapter.ViewHolder) tag;
            }
        }
        return null;
    }

    /**
     * The presenter reports every load outcome here. Several methods take a list parameter that
     * shadows the field, which is why VideoFragment.this.newsList is used.
     */
    private NewsListCallback newsCallback = new NewsListCallback() {

        @Override
        public void showError() {
            // The no-network view replaces the list only when there is nothing to show. With
            // existing items, only the banner reports the error.
            if (newsList == null || newsList.size() == 0) {// 首次加载界面上没有任何新闻时显示无网络界面
                loadingView.setVisibility(View.VISIBLE);
                loadingView.onNonetwork();
            }
            finishRefresh(networkErrorHint);
            updatePullLoadState();
            releaseVideoPlayer();
        }

        @Override
        public void appendNextPage(List<NewsEntity> newsList) {
            VideoFragment.this.newsList.addAll(newsList);
            adapter.notifyDataSetChanged();
            finishLoadMore(true);
            updatePullLoadState();
            releaseVideoPlayer();
        }


        @Override
        public void showNews(List<NewsEntity> newsList) {
            VideoFragment.this.newsList.clear();
            VideoFragment.this.newsList.addAll(newsList);
            Logger.log("mNewsList###:" + VideoFragment.this.newsList.size());
            adapter.notifyDataSetChanged();
            loadingView.onLoadingSucess();
            updatePullLoadState();
        }

        @Override
        public void onNewerNewsFailed() {
            finishRefresh(networkErrorHint);
            updatePullLoadState();
            releaseVideoPlayer();
        }

        @Override
        public void showNewerNews(List<NewsEntity> newsList) {
            prependNews(newsList);
            adapter.notifyDataSetChanged();
            // The tip counts every new item, unlike replaceNews, which subtracts items already
            // present.
            String tips = buildUpdateTip(newsList);
            finishRefresh(tips);
            updatePullLoadState();
            releaseVideoPlayer();
        }

        @Override
        public void showEmpty() {
            finishRefresh(restHint);
            updatePullLoadState();
            releaseVideoPlayer();
        }

        @Override
        public void showFirstPage(List<NewsEntity> firstPage) {
            replaceNews(firstPage);
            updatePullLoadState();
            releaseVideoPlayer();
        }

        @Override
        public void onRefreshEmpty() {
            finishRefresh(restHint);
            updatePullLoadState();
            releaseVideoPlayer();
        }

        @Override
        public void showLoading() {
            loadingView.onLoading();
            // new Handler() binds to the calling thread's Looper, so this must run on a Looper
            // thread, normally the main one. Posting defers autoRefresh until the current message
            // finishes.
            new Handler().post(new Runnable() {
                public void run() {
                    listView.autoRefresh();
                }
            });
        }

        @Override
        public void onNextPageFailed() {
            // finishLoadMore(false) shows the network error banner.
            adapter.notifyDataSetChanged();
            finishLoadMore(false);
            updatePullLoadState();
            releaseVideoPlayer();
        }

        // When the next page comes back empty, pull-to-load stays off until a later
        // updatePullLoadState call turns it back on.
        @Override
        public void onNoMorePages() {
            adapter.notifyDataSetChanged();
            finishLoadMore(true);
            listView.setPullLoadEnable(false);
            releaseVideoPlayer();
        }
    };


    @Override
    public void update(Observable observable, Object data) {
        // data must be a NotifyMsgEntity, or the cast throws ClassCastException. Codes other than
        // the three handled ones are ignored.
        int code = ((NotifyMsgEntity) data).getCode();
        switch (code) {
            case 17:
                applyTheme();
                break;
            case -9:
                // The adapter is checked because a notification can arrive before initViews
                // creates it.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case NetChangeOrUnlockReceiver.CODE_MOBILE_NETWORK:
                // getActivity() is null while the fragment is detached, and the dialog needs its
                // context.
                if (getActivity() != null)
                    showMobileDataDialog(getActivity());
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getUserVisibleHint()) {
            if (!VideoPlayerManager.getInstance(activity).getFullScreen() && player != null) {
                player.handleConfigurationChange(newConfig);
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //竖屏，需要将视频放到播放的位置
                    if (restoreOnPortrait) {
                        //在播放位置可见
                        if (currentPlayPosition + 1 <= listView.getLastVisiblePosition() && currentPlayPosition + 1 >= listView.getFirstVisiblePosition()) {
                            VideoListAdapter.ViewHolder temp = getViewHolder(currentPlayPosition);
                            if (temp != null) {
                                FrameLayout videoContainer = temp.videoContainer;
                                if ((videoContainer) != null) {
                                    ViewGroup parent = (ViewGroup) player.getParent();
                                    if (parent != null) {
                                        parent.removeAllViews();
                                    }
                                    videoContainer.removeAllViews();
                                    videoContainer.addView(player);
                                }
                            }
                        }
                    } else {
                        autoResume = true;
                    }
                }
            }
        }

    }

    @Override
    public void onPause() {

        super.onPause();
        if (getUserVisibleHint()) {
            if (!VideoPlayerManager.getInstance(activity).getFullScreen()) {
                if (autoResume) {
                    ViewGroup parent = (ViewGroup) player.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        restoreOnPortrait = false;
                        if (getActivity() != null)
                            getActivity().setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                    } else {
                        restoreOnPortrait = true;
                    }
                    player.stop();
                    player.enterFullScreen();
                } else {
                    autoResume = true;
                }

            }
        }


    }


    @Override
    public void onDestroy() {
        NotifyCenter.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Empties the player's parent before stopping it, so the player is not left inside any row.
     * The null check covers callbacks that arrive before initViews sets player.
     */
    private void releaseVideoPlayer() {
        if (player != null) {
            ViewGroup parent = (ViewGroup) player.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            player.stop();
            player.enterFullScreen();
        }
    }


}
