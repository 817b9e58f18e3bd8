/*
 * Shows one channel's live rooms in a pull-to-refresh list with sticky headers, and reacts to the
 * results that a LiveRoomListener presenter sends back through the LiveRoomView callbacks. A
 * refresh can start from the page becoming visible, the first view creation, a tap on the loading
 * view, or refresh(). Each one shows the loading state and asks the list to auto-refresh, and the
 * list's onRefresh callback then calls the presenter. A successful result replaces or extends the
 * shared rooms list that the adapter reads, and a sliding banner reports how many rooms are new or
 * that the network failed. The fragment also observes NotifyCenter so it can redraw its
 * background.
 */
package com.cyralin.eastfirst.business.live.view.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.common.base.BaseFragment;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.adapter.RoomListAdapter;
import com.cyralin.eastfirst.business.live.presenter.LiveRoomListener;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.network.LiveRoomNavigator;
import com.cyralin.eastfirst.business.live.view.activity.LiveCenterActivity;
import com.cyralin.eastfirst.business.live.view.activity.LiveGuanZhuActivity;
import com.cyralin.eastfirst.business.live.view.activity.LivePlayerActivity;
import com.cyralin.eastfirst.business.live.view.LiveRoomView;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.XStickyListHeadersView;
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
 * 直播频道列表页
 */
@SuppressLint("ValidFragment")
public class ZhiBoFragment extends BaseFragment implements LiveRoomView,Observer{
    /**
     * Inflated once and reused on later onCreateView calls, so the list, adapter and rooms survive
     * when the view is recreated.
     */
    private View fragmentView;
    private RelativeLayout rootLayout;
    private RelativeLayout notifyLayout;
    private XStickyListHeadersView stickyListView;
    private LoadingView loadingView;
    /**
     * The same list instance is given to the adapter in setupListView, so it is changed in place
     * with clear and addAll rather than reassigned.
     */
    private List<LiveRoomInfo.Rooms> rooms;
    private RoomListAdapter adapter;
    private LiveRoomListener presenter;
    private TextView notifyText;
    private TitleInfo titleInfo;
    private Activity activity;
    /**
     * Hides the banner on API levels below 11; a new one is made on each showNotify.
     */
    private Timer hideTimer;
    /**
     * Kept so that a running banner animation can be cancelled before the next one starts.
     */
    private AnimatorSet animatorSet;

    /**
     * Takes constructor arguments, hence the ValidFragment suppression; the presenter is created
     * here with this fragment as its view, before any view exists.
     */
    public ZhiBoFragment(Activity activity, TitleInfo channel) {
        this.titleInfo = channel;
        this.activity = activity;
        rooms = new ArrayList<>();
        presenter = new LiveRoomListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The channel type is synced even before the view exists, but the refresh waits for
        // onCreateView, because startRefresh uses loadingView and stickyListView.
        if (isVisibleToUser){
            syncChannelType();
            if (null != fragmentView) {
                startRefresh();
            }
        }
    }

    /*
     * 重新加载列表
     */
    @Override
    public void refresh() {
        startRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call registers the observer, builds the views and starts loading. Later calls
        // detach the cached view from its old parent, since a view can have only one parent and
        // the container will add it again.
        if (fragmentView == null) {
            NotifyCenter.getInstance().addObserver(this);
            fragmentView = inflater.inflate(R.layout.fragment_live, container, false);
            initViews(fragmentView);
            startRefresh();
        } else {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }

        // Runs on every call, so a night-mode change made while the view was detached is applied
        // when it is shown again.
        updateBackground();

        return fragmentView;
    }

    public void initViews(View fragmentView) {
        notifyLayout = (RelativeLayout) fragmentView.findViewById(R.id.layout_video_notify);
        notifyText = (TextView) fragmentView.findViewById(R.id.tv_video_notify);
        rootLayout = (RelativeLayout) fragmentView.findViewById(R.id.video_fragment_root);
        stickyListView = (XStickyListHeadersView) fragmentView.findViewById(R.id.videolistView);
        loadingView = (LoadingView) fragmentView.findViewById(R.id.videoloadingView);

        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();

            }
        });

        setupListView();

        updateBackground();
    }

    @Override
    public void onDestroy() {
        // Balances the addObserver in onCreateView so NotifyCenter stops calling this fragment
        // once it is destroyed.
        NotifyCenter.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Needs rootLayout, so it can only run after initViews.
     */
    private void updateBackground(){
        if (BaseApplication.isNightMode) {
            rootLayout.setBackgroundColor(
                    AppUtils.getColor(R.color.common_bg_white_night));
        } else {
            rootLayout.setBackgroundColor(AppUtils.getColor(R.color.color_19));
        }
    }

    private void setupListView() {
        stickyListView.setPullRefreshEnable(true);
        stickyListView.setAutoLoadEnable(true);
        // Loading more stays off until the first refresh with rooms turns it on in
        // onRefreshSuccess.
        stickyListView.setPullLoadEnable(false);
        setListeners();
        adapter = new RoomListAdapter(activity, rooms);
        adapter.setOnHeaderClickListener(liveClickListener);
        stickyListView.setAdapter(adapter);
    }
    private RoomListAdapter.OnHeaderClickListener
            liveClickListener = new RoomListAdapter.OnHeaderClickListener() {
        // Called for taps on the left half of the header. It checks the camera and then the
        // microphone, stopping with a toast if either fails. A logged-in user with authority opens
        // the live entry, one without authority goes to the follow page, and an offline user goes
        // to login.
        @Override
        public void onLiveClick() {
            ClickLog.report("171", null);
            boolean isOpenCamera = NetworkUtils.isCameraEnabled();
            if (!isOpenCamera || !NetworkUtils.isCameraEnabled()){
                MToast.showToast(activity, activity.getResources().getString(R.string.live_open_camera), 0);
                return;
            }

            boolean isOpenMic =  NetworkUtils.isMicEnabled();
            if(!isOpenMic || !NetworkUtils.isMicEnabled()){
                MToast.showToast(activity, activity.getResources().getString(R.string.live_open_camera), 0);
                return;
            }

            AccountManager user = AccountManager.getInstance(activity);
            if (user.isOnLine()) {
                LoginInfo loginInfo = user.getCurrentLoginInfo(activity);
                // Null login info is treated the same as having no authority.
                if (loginInfo == null || !loginInfo.isHasAuthority()) {
                    //非主播节目，跳转关注页面
                    Intent gz = new Intent(activity, LiveGuanZhuActivity.class);
                    gz.putExtra("accid", user.getAccid());
                    gz.putExtra("title", getResources().getString(R.string.live_guanzhu));
                    gz.putExtra("from",true);
                    startActivity(gz);
                } else {
                    LiveRoomNavigator.openLiveEntry(activity, 8);
                }
            } else {
                Intent live = new Intent(activity, LoginActivity.class);
                live.putExtra("from", 7);
                startActivity(live);
            }
        }

        // Opens LiveCenterActivity only for a logged-in user whose login info has authority. Every
        // other case, including null login info, opens LoginActivity with the same "from" extra.
        @Override
        public void onLiveCenterClick() {
            ClickLog.report("172", null);
            AccountManager user = AccountManager.getInstance(activity);
            if (user.isOnLine()) {
                LoginInfo loginInfo = user.getCurrentLoginInfo(activity);
                if (loginInfo == null || !loginInfo.isHasAuthority()) {
                    Intent live = new Intent(activity, LoginActivity.class);
                    live.putExtra("from", 9);
                    startActivity(live);
                } else {
                    Intent center = new Intent(activity, LiveCenterActivity.class);
                    startActivity(center);
                }
            } else {
                Intent live = new Intent(activity, LoginActivity.class);
                live.putExtra("from", 9);
                startActivity(live);
            }
        }
    } ;

    private void setListeners() {
        stickyListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The last refresh time is stored per channel type, so each channel shows its own
                // label. A stored 0 means it has never been refreshed and leaves the label empty.
                long lastRefreshTime = PreferenceUtils.getLong(AppUtils.getContext(),
                        "video_channel_refresh_time"+titleInfo.getType(), 0L);
                String result ="";
                if(lastRefreshTime != 0L){
                    result =AppUtils.getString(R.string.dragdown_last_refresh_time) + TimeUtils.formatTime(lastRefreshTime);
                }
                stickyListView.setRefreshTime(result);

                // The presenter answers through onRefreshSuccess or onRefreshFailed, which stop
                // the refresh indicator.
                presenter.refreshRooms();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMoreRooms();
            }
        });

        stickyListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, final View view, int position, long id) {
                //播放视频
                LiveRoomInfo.Rooms room = rooms.get(position - 1);
                // A room that fails checkValid shows an error toast instead of opening the player.
                if (room.checkValid()){
                    Intent states = new Intent(activity, LivePlayerActivity.class);
                    states.putExtra("room", room);
                    startActivity(states);
                }else{
                    MToast.showToast(activity, R.string.live_video_error, 0);
                }
            }
        });

        stickyListView.setOnHeaderClickListener(new XStickyListHeadersView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(XStickyListHeadersView l, View header, int itemPosition, long headerId, boolean currentlySticky, float yOffset) {
                // Splits the header at half the screen width. On a 1080-pixel-wide screen, an
                // offset of 300 starts the live flow and 700 opens the live center.
                if (yOffset < ScreenUtils.getScreenWidth(activity) / 2) {
                    liveClickListener.onLiveClick();
                }else{
                    liveClickListener.onLiveCenterClick();
                }
            }
        });
    }
    private void syncChannelType(){
        // Writes global state; both the current and the selected type are set to this channel's
        // type.
        BaseApplication.currentChannelType = titleInfo.getType();  // 设置频道编号
        BaseApplication.selectedChannelType = BaseApplication.currentChannelType;
    }
    /**
     * Sets the banner text and its day or night colours, then shows the banner briefly. Below API
     * 11 a Timer hides it after 1000 ms; otherwise a 1200 ms slide sequence runs.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showNotify(String text) {
        notifyText.setText(text);
        if (BaseApplication.isNightMode) {
            notifyLayout.setBackgroundColor(AppUtils.getColor(R.color.dragdown_bg_night));
            notifyText.setTextColor(AppUtils.getColor(R.color.dragdown_font_night));
        } else {
            notifyLayout.setBackgroundColor(AppUtils.getColor(R.color.dragdown_bg_yellow_day));
            notifyText.setTextColor(AppUtils.getColor(R.color.dragdown_font_yellow_day));
        }

        if (Build.VERSION.SDK_INT < 11) {

            // Cancelling the old timer stops it from hiding the new banner early.
            if (hideTimer != null) {
                hideTimer.cancel();
                notifyLayout.setVisibility(View.GONE);
            }
            notifyText.setText(text);
            notifyLayout.setVisibility(View.VISIBLE);
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // TimerTask runs on the Timer's background thread, so the visibility change is
                    // sent to the UI thread.
                    AppUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            notifyLayout.setVisibility(View.GONE);
                        }
                    });

                }
            }, 1000);
        } else {
            ViewHelper.setAlpha(notifyLayout, 0.9f);

            // Cancelling fires onAnimationCancel, which hides the layout. The new set's
            // onAnimationStart then shows it again.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            // Moves the banner from just above its own position to y 0 and back. For a 120-pixel
            // banner, up goes from -120 to 0, show holds at 0, and down returns to -120.
            PropertyValuesHolder up = PropertyValuesHolder.ofFloat("y", -notifyLayout.getHeight(),0);
            PropertyValuesHolder show = PropertyValuesHolder.ofFloat("y", 0,0);
            PropertyValuesHolder down = PropertyValuesHolder.ofFloat("y", 0,-notifyLayout.getHeight());
            final ObjectAnimator upAnim = ObjectAnimator.ofPropertyValuesHolder(notifyLayout, up);
            final ObjectAnimator showAnim = ObjectAnimator.ofPropertyValuesHolder(notifyLayout, show);
            final ObjectAnimator downAnim = ObjectAnimator.ofPropertyValuesHolder(notifyLayout, down);

            upAnim.setDuration(300);
            showAnim.setDuration(600);
            downAnim.setDuration(300);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    notifyLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    notifyLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Chains the steps as up, then hold, then down, for 300 + 600 + 300 = 1200 ms. The
            // set's listener shows the banner when it starts and hides it when it ends or is
            // cancelled.
            animatorSet.play(showAnim).after(upAnim);
            animatorSet.play(downAnim).after(showAnim);
            animatorSet.start();
        }
    }

    /**
     * Counts incoming rooms that rooms does not already contain, so Rooms.equals decides what
     * counts as new. For example, if rooms holds A and B and the incoming list holds B, C and D,
     * the count is 2 and the pattern is filled with "2" after the app name. A count of zero
     * returns the rest message.
     */
    public String buildNotifyText(List<LiveRoomInfo.Rooms> roomsList) {
        int count = 0;
        String strPattern = activity.getResources().getString(R.string.ss_pattern_update);
        String name = activity.getResources().getString(R.string.app_name);
        for (LiveRoomInfo.Rooms room : roomsList) {
            if (!rooms.contains(room)) {
                count++;
            }

        }
        if (count == 0) {
            return activity.getResources().getString(R.string.ss_have_a_rest);
        } else {
            return name + String.format(strPattern, count + "");
        }
    }


    /**
     * The loading state shows at once, while autoRefresh is posted to this thread's Handler and
     * runs after the current callback returns, for example after onCreateView has returned the
     * view.
     */
    public void startRefresh() {
        loadingView.onLoading();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                stickyListView.autoRefresh();
            }
        });
    }

    @Override
    public void onRefreshFailed() {
        stickyListView.stopRefresh();
        // A failed attempt still stores the time, so the next pull shows it as the last refresh.
        PreferenceUtils.putLong(AppUtils.getContext(), "video_channel_refresh_time"+titleInfo.getType(),
                System.currentTimeMillis());
        showNotify(activity.getResources().getString(R.string.net_connect_failed));

        // The full-page no-network state appears only when there is nothing to show; with rooms
        // already loaded, only the banner reports the failure.
        if (rooms.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.onNonetwork();
        }
    }

    @Override
    public void onRefreshSuccess(LiveRoomInfo liveRoomInfo) {
        stickyListView.stopRefresh();
        PreferenceUtils.putLong(AppUtils.getContext(),"video_channel_refresh_time"+titleInfo.getType(),
                System.currentTimeMillis());
        // A null, missing or empty result keeps the current rooms unchanged.
        if (null == liveRoomInfo || liveRoomInfo.getRooms() == null || liveRoomInfo.getRooms().size() == 0) {
            if (rooms.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.onNonetwork();
            } else {
                showNotify(activity.getResources().getString(R.string.ss_have_a_rest));
            }
        } else {
            loadingView.setVisibility(View.GONE);
            // The notice must be built before rooms.clear(), because buildNotifyText compares
            // against the old contents.
            showNotify(buildNotifyText(liveRoomInfo.getRooms()));
            rooms.clear();
            rooms.addAll(liveRoomInfo.getRooms());
            adapter.notifyDataSetChanged();
            // The first refresh with rooms is what makes paging possible.
            stickyListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onLoadMoreFailed() {
        stickyListView.stopLoadMore();
        showNotify(activity.getResources().getString(R.string.net_connect_failed));

    }

    @Override
    public void onLoadMoreSuccess(LiveRoomInfo liveRoomInfo) {
        stickyListView.stopLoadMore();
        // Empty or null pages are ignored without a banner; otherwise the rooms are added after
        // the existing ones.
        if (null != liveRoomInfo && liveRoomInfo.getRooms() != null && liveRoomInfo.getRooms().size() != 0) {
            rooms.addAll(liveRoomInfo.getRooms());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a notification whose code is 17 redraws the background; all other codes are
        // ignored.
        if (((NotifyMsgEntity) data).getCode() == 17) {
            updateBackground();
        }
    }
}
