/*
 * Runs the anchor's live-broadcast screen: it reads the room and the anchor profile held by
 * AccountManager, starts pushing the camera stream through LivePushController, and reacts to that
 * controller's callbacks through the LivePushView methods. Once the opening animation ends,
 * requestLiveData fetches the viewer list and popularity, and uiHandler repeats that every 10
 * seconds. Ending the live (confirmed in EndLiveDialog, fired by the five-minute timer started in
 * onStop, a network drop, or onMultiPublish) leads to a room-info request. That request fills
 * duration and, for endLive, playUrl, and then openFinishPage hands everything to
 * LiveFinishActivity and closes this page. Fields such as onlineNum, followStatus and duration are
 * shared state: callbacks write them, and the finish page reads them.
 */
package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.business.live.data.model.AnchorRoomInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveAnchorInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.data.model.LivePlayVisiterNumEntity;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUserInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveVisiterInfo;
import com.cyralin.eastfirst.business.live.network.FollowPresenter;
import com.cyralin.eastfirst.business.live.network.LivePlayVisiterLoader;
import com.cyralin.eastfirst.business.live.network.LivePushController;
import com.cyralin.eastfirst.business.live.network.LiveRoomLoader;
import com.cyralin.eastfirst.business.live.network.LiveVisiterLoader;
import com.cyralin.eastfirst.business.live.network.ReportRequester;
import com.cyralin.eastfirst.business.live.network.RoomInfoRepository;
import com.cyralin.eastfirst.business.live.view.LivePushView;
import com.cyralin.eastfirst.business.live.view.dialog.BeautyDialog;
import com.cyralin.eastfirst.business.live.view.dialog.EndLiveDialog;
import com.cyralin.eastfirst.business.live.view.dialog.VisiterDialog;
import com.cyralin.eastfirst.business.live.view.liveplayer.LivePlayLoadingView;
import com.cyralin.eastfirst.business.live.view.liveplayer.PublishBottomView;
import com.cyralin.eastfirst.business.live.view.liveplayer.PublishOpenAnimView;
import com.cyralin.eastfirst.business.live.view.liveplayer.PublishTopView;
import com.cyralin.eastfirst.business.share.view.dialog.DefaultShareHandler;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialogHandler;
import com.cyralin.eastfirst.common.http.api.DataCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.SlidingLayout;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.rtmp.CloudVideoView;
import com.cyralin.eastnews.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播发布页
 */
public class LivePublisherActivity extends BaseActivity implements LivePushView {

    private View rootView;
    private CloudVideoView videoView;  // 视频窗口
    private PublishTopView topView;  // 主播信息
    private SlidingLayout slidingLayout;
    private ImageView closeButton;  // 关闭按钮
    private PublishBottomView bottomView;  // 底部工具栏
    private PublishOpenAnimView openAnimView;  // 开场动画
    private LivePlayLoadingView loadingView;  // 直播loading页

    private LivePushController publisher;
    private BeautyDialog beautyDialog;
    private EndLiveDialog endLiveDialog;
    private VisiterDialog visiterDialog;
    private DefaultShareHandler shareDialog;

    private Timer timer;
    private Handler uiHandler;
    /**
     * Popularity shown in the top bar, worked out as the server's actual count plus one for the
     * anchor; it is also passed to the end dialog and, under the key nums, to the finish page.
     */
    private int onlineNum;
    /**
     * Anchor's own follow status, set only when a follow-status reply carries anchorId; it is
     * passed to the finish page under the key liveStatus.
     */
    private int followStatus;
    /**
     * Time the intent was parsed; updateDuration uses it as the start when no room info is
     * available, such as after a network drop.
     */
    private long startTime;
    /**
     * Formatted live length passed to the finish page; it keeps this default if no updateDuration
     * call has run.
     */
    private String duration = "00:00:00";

    /**
     * Decides when streaming starts: for 1 and R.id.iv_sina it is deferred to onResume, and for
     * any other value it starts in onCreate.
     */
    private int fromSource = 0;  // 来源，由Intent的from参数传入
    private String anchorHeadPic;
    private String anchorName;
    private String anchorIntro;
    private int anchorSex;
    private String anchorId;  // 主播账号ID
    private String pushUrl;  // 推流地址
    private String playUrl;  // 拉流地址
    private String roomTitle;
    private String roomId;
    private String roomKey;

    private String shareTitle;  // 分享标题
    private String shareContent;  // 分享内容
    private String shareUrl;  // 分享地址

    private AnchorRoomInfo anchorRoomInfo;

    private LiveVisiterLoader visiterListRequest;
    private LivePlayVisiterLoader statsRequest;
    private FollowPresenter followRequest;
    private ReportRequester pushRequest;
    private LiveRoomLoader multiPublishRequest;
    /**
     * Pending auto-end task; a new one replaces it on each onStop, and it is cancelled on each
     * onResume and in onDestroy.
     */
    AutoEndTask idleCloseTask;
    /**
     * True until the first onResume finishes, so a page opened with from 1 skips starting the
     * stream on that first resume.
     */
    private boolean firstResume = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 声明Activity常亮
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_publish);

        // 适配status bar模式
        AppUtils.setTranslucentStatusBar(this);

        // 初始化定时器
        timer = new Timer();

        publisher = new LivePushController(this, this);
        publisher.applyDefaults();  // 默认设置

        parseIntent();  // 解析入参
        initViews();  // 视图初始化

        // Any message calls requestLiveData, which queues message 500 again for 10 seconds later,
        // so this handler keeps the refresh repeating once the opening animation has made the
        // first call.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                requestLiveData();
            }
        };

        // from为1或iv_sina时在onResume中开始推流，其他情况直接开始推流
        if (fromSource != 1 && fromSource != R.id.iv_sina) {
            // 开场动画，同时开始推流
            openAnimView.show();
            // start needs videoView from initViews and pushUrl from parseIntent, so it must come
            // after both.
            publisher.start(videoView, pushUrl);  // 开始推流
            requestFollowStatus(anchorId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the page directly; it only opens the end-live confirmation.
        showEndDialog();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra("from", 0);
            // Without a room extra, pushUrl, roomId and roomKey stay null, and endLive then does
            // nothing.
            anchorRoomInfo = (AnchorRoomInfo) intent.getSerializableExtra("room");
            if (anchorRoomInfo != null) {
                pushUrl = anchorRoomInfo.getPushurl();
                playUrl = anchorRoomInfo.getFlvurl();
                roomId = anchorRoomInfo.getRoomId();
                roomKey = anchorRoomInfo.getRoomkey();
                roomTitle = anchorRoomInfo.getRoomTitle();
            }

            LiveCenterInfo anchorInfo = AccountManager.getInstance(getApplicationContext()).getAnchorInfo();
            if (anchorInfo != null) {
                LiveUserInfo anchor = anchorInfo.getUserinfo();

                anchorHeadPic = anchor.getHeadpic();
                anchorId = anchor.getAccid();
                anchorIntro = anchor.getIntroduce();
                // A sex value that does not parse as an integer leaves anchorSex at 0.
                try {
                    anchorSex = Integer.parseInt(anchor.getSex());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                anchorName = anchor.getNickname();
            }

            // Share strings are built once here: the title resource takes the anchor name, and the
            // content resource takes the room title and is then prefixed with the anchor name.
            shareTitle = getResources().getString(R.string.live_publish_share_title);
            shareTitle = String.format(shareTitle, anchorName);
            shareContent = getResources().getString(R.string.live_publish_share);
            shareContent = anchorName + String.format(shareContent, roomTitle);
            // The share link carries the anchor account ID, the room key and the app type ID as
            // query parameters.
            shareUrl = "http://live.example/newsliveplay/share/index.html?accid=" + anchorId + "&roomkey="
                    + roomKey + "&apptypeid=" + AppConfig.appTypeId;

            visiterListRequest = new LiveVisiterLoader();
            statsRequest = new LivePlayVisiterLoader();
            // followStatusListener serves both the anchor's own status query and queries about
            // viewers, and tells them apart by account ID.
            followRequest = new FollowPresenter(followStatusListener);
            pushRequest = new ReportRequester();
            multiPublishRequest = new LiveRoomLoader();

            if (timer == null) {
                timer = new Timer();
            }
            startTime = System.currentTimeMillis();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root);

        // 视频窗口
        videoView = (CloudVideoView) findViewById(R.id.video_view);

        // 用户列表和人气值
        topView = (PublishTopView) findViewById(R.id.ll_publishtop);
        // Tapping a viewer avatar in the top bar goes through visiterClickListener, which may open
        // the viewer dialog.
        topView.setOnUserClickListener(visiterClickListener);

        // 滑动布局
        slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
        slidingLayout.setTouchView(rootView);

        // 关闭按钮
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(closeListener);

        // 分享+美颜+镜头+闪光灯
        bottomView = (PublishBottomView) findViewById(R.id.rl_publishbottom);
        bottomView.setOnClickListener(bottomClickListener);

        // 开场动画
        openAnimView = (PublishOpenAnimView) findViewById(R.id.animview);
        // The end of the animation makes the first requestLiveData call, which starts the
        // 10-second refresh.
        openAnimView.setOnAnimListener(openAnimListener);  // 动画结束

        loadingView = (LivePlayLoadingView) findViewById(R.id.loadingImageView);
        loadingView.setOnReLoadClickListener(reloadListener);
    }

    /**
     * 网络重试
     */
    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network, the loading view switches to its error state and no push is
            // tried; otherwise the same pushUrl is pushed again.
            if (!NetworkUtils.isNetworkAvailable(AppUtils.getContext())) {
                AppUtils.showToast(AppUtils.getString(R.string.net_not_connect));
                loadingView.showError();
            } else {
                loadingView.showLoading();
                restartPush();
            }
        }
    };

    /**
     * 关闭页面
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickLog.report("184", "");
            showEndDialog();
        }
    };

    /**
     * 关注操作
     */
    private ItemClickListener followClickListener = new ItemClickListener() {
        @Override
        public void onClick(View v, Object obj) {
            if (obj instanceof LiveVisiterInfo.VisiterInfo) {
                LiveVisiterInfo.VisiterInfo visiterInfo = (LiveVisiterInfo.VisiterInfo) obj;  // 被关注的用户信息
                followRequest.follow("follow", visiterInfo.getAccid());  // 被点击的用户账号ID

                // The dialog is marked as followed (1) straight away, before the follow request
                // answers.
                if (visiterDialog != null && visiterDialog.isShowing()) {
                    visiterDialog.setFollowStatus(1);
                }
            }
        }
    };

    /**
     * 头像点击
     */
    private ItemClickListener profileClickListener = new ItemClickListener() {
        @Override
        public void onClick(View v, Object obj) {
            if (obj instanceof LiveVisiterInfo.VisiterInfo) {
                LiveVisiterInfo.VisiterInfo visiterInfo = (LiveVisiterInfo.VisiterInfo) obj;  // 被点击的用户信息

                // Opens the viewer's profile page, keyed by the viewer's account ID.
                Intent intent = new Intent(LivePublisherActivity.this, LiveAnchorInfoActivity.class);
                intent.putExtra("accid", visiterInfo.getAccid());
                startActivity(intent);
            }
        }
    };

    /**
     * 用户列表点击
     */
    private ItemClickListener visiterClickListener = new ItemClickListener() {
        @Override
        public void onClick(View v, Object obj) {
            if (obj instanceof LiveVisiterInfo.VisiterInfo) {
                LiveVisiterInfo.VisiterInfo visiterInfo = (LiveVisiterInfo.VisiterInfo) obj;  // 被点击的用户信息
                // Guest entries are ignored unless they belong to the anchor; the anchor's own
                // entry always opens the dialog.
                boolean showUserInfo = visiterInfo.getAccid().equals(anchorId);
                if (!visiterInfo.isTempVisiter() || showUserInfo) {  // 非游客 or 主播自己
                    showVisiterDialog(visiterInfo);  // 弹出个人信息弹窗
                }
            }
        }
    };

    /**
     * 底部功能条点击
     */
    private ItemClickListener bottomClickListener = new ItemClickListener() {
        @Override
        public void onClick(View v, Object obj) {
            // obj must be an Integer code: 1 share, 2 beauty, 3 camera switch, and 4 and 5 both
            // toggle the flash with click-log code 177; any other value does nothing.
            switch ((Integer) obj) {
                case 1:  // 分享
                    showShareDialog();
                    break;
                case 2:  // 美颜
                    ClickLog.report("179", null);
                    showBeautyDialog();
                    break;
                case 3:  // 镜头
                    ClickLog.report("178", null);
                    publisher.switchCamera();
                    break;
                case 4:  // 闪光灯
                    ClickLog.report("177", null);
                    publisher.toggleFlash(LivePublisherActivity.this);
                    break;
                case 5:
                    ClickLog.report("177", null);
                    publisher.toggleFlash(LivePublisherActivity.this);
                    break;
            }
        }
    };

    /**
     * 动画结束后请求数据
     */
    private PublishOpenAnimView.AnimListener openAnimListener = new PublishOpenAnimView.AnimListener() {
        @Override
        public void onAnimEnd() {
            requestLiveData();
        }
    };

    /**
     * 用户列表定时刷新
     */
    DataCallback visiterListener = new DataCallback<LiveVisiterInfo>() {
        @Override
        public void onSuccess(int page, LiveVisiterInfo result) {
            if (result != null) {
                // The top bar gets the latest list on each refresh; a failed request leaves the
                // previous list in place.
                List<LiveVisiterInfo.VisiterInfo> visiters = result.getData();
                if (topView != null) {
                    topView.setUsersData(visiters);
                }
            }
        }

        @Override
        public void onFailure(int cmd, String msg) {
        }
    };

    /**
     * 人气值接口
     */
    DataCallback onlineNumListener = new DataCallback<LivePlayVisiterNumEntity>() {
        @Override
        public void onSuccess(int cmd, LivePlayVisiterNumEntity result) {
            if (result != null) {
                // For example, an actual count of 9 is shown as 10.
                onlineNum = result.getActual() + 1;  // 人气值+主播
                topView.setOnLineNum(onlineNum);
            }
        }

        @Override
        public void onFailure(int cmd, String msg) {
        }
    };

    /**
     * 关注状态查询结果
     */
    private DataCallback followStatusListener = new DataCallback() {
        @Override
        public void onSuccess(int code, Object obj) {
            if (obj != null && obj instanceof LiveAnchorInfo) {
                LiveAnchorInfo liveAnchorInfo = (LiveAnchorInfo) obj;
                LiveUserInfo userinfo = liveAnchorInfo.getUserinfo();
                if (userinfo != null) {
                    String status = userinfo.getFollowstatus();

                    try {
                        int followStatus = Integer.parseInt(status);

                        // Only a reply for anchorId updates the top bar and the stored
                        // followStatus.
                        if (userinfo.getAccid().equals(anchorId)) {  // 主播自己查询到关注状态
                            topView.setFollowVisible(followStatus);
                            LivePublisherActivity.this.followStatus = followStatus;
                        }

                        // Any reply that arrives while the viewer dialog is open updates the
                        // dialog, including a reply about the anchor, so the dialog shows
                        // whichever reply came last.
                        if (visiterDialog != null && visiterDialog.isShowing()) {  // 其他人查询到关注状态
                            visiterDialog.setFollowStatus(followStatus);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        @Override
        public void onFailure(int code, String msg) {

        }
    };

    /**
     * Handles the room info fetched by endLive. The first recording URL becomes playUrl for the
     * finish page, or an empty string if the list is null or empty. Then duration is set from the
     * room's times and the finish page opens. On failure only a toast is shown, and this page
     * stays open.
     */
    class StopLiveCallback implements DataCallback<LiveRoomInfo> {
        @Override
        public void onSuccess(int page, LiveRoomInfo info) {
            LiveRoomInfo.Rooms rooms = info.getRoomInfo();
            List<String> playUrls = rooms.getRecordingurl();
            if (playUrls == null || playUrls.size() == 0) {  // 直播回放数组
                playUrl = "";
            } else {
                playUrl = playUrls.get(0);  // 直播回放url
            }
            updateDuration(rooms);
            openFinishPage();
        }

        @Override
        public void onFailure(int page, String msg) {
            MToast.showToast(LivePublisherActivity.this, R.string.live_exit_room_failure, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取直播信息
     */
    DataCallback roomInfoListener = new DataCallback<LiveRoomInfo>() {
        // Used after onMultiPublish. Unlike StopLiveCallback, it keeps the current playUrl and
        // opens the finish page even on failure, with duration left as it was.
        @Override
        public void onSuccess(int page, LiveRoomInfo info) {
            LiveRoomInfo.Rooms rooms = info.getRoomInfo();
            updateDuration(rooms);
            openFinishPage();
        }

        @Override
        public void onFailure(int page, String msg) {
            openFinishPage();
        }
    };

    /**
     * 请求直播数据
     */
    private void requestLiveData() {
        // Each call sends two requests and then replaces the single pending message 500. Removing
        // it first means the onAnimEnd call and the handler's own calls never queue two refreshes
        // at once.
        visiterListRequest.loadVisiters(roomId, visiterListener);  // 用户列表
        statsRequest.loadPlayVisiters(roomId, anchorId, roomKey, onlineNumListener);  // 人气接口
        uiHandler.removeMessages(500);
        uiHandler.sendEmptyMessageDelayed(500, 1000 * 10);
    }

    /**
     * 美颜设置
     */
    private BeautyDialog.BeautyListener beautyListener = new BeautyDialog.BeautyListener() {
        @Override
        public void onBeautyLevelChanged(int level) {
            publisher.setBeautyLevel(level);
        }

        @Override
        public void onWhitenessChanged(int level) {
            publisher.setWhiteness(level);
        }
    };

    /**
     * 相机设置
     */
    private BeautyDialog.QualityListener cameraListener = new BeautyDialog.QualityListener() {
        @Override
        public void onQualityChanged(int quality) {
            publisher.setQuality(quality);
        }
    };

    /**
     * 重新开启推流
     */
    private void restartPush() {
        // Pushes again to the same pushUrl and view used when streaming first started.
        publisher.start(videoView, pushUrl);
    }

    /**
     * 结束直播
     */
    private void endLive() {
        // Does nothing without room info from the intent, so the page stays open. It is called
        // from the dialog on the main thread and from AutoEndTask on the Timer's background
        // thread.
        if (anchorRoomInfo != null) {
            String roomId = anchorRoomInfo.getRoomId();  // 房间号
            RoomInfoRepository repository = new RoomInfoRepository();
            repository.loadRoomInfo(roomId, new StopLiveCallback());
        }
    }

    /**
     * 结束直播确认弹窗
     */
    private EndLiveDialog.Listener endLiveListener = new EndLiveDialog.Listener() {
        @Override
        public void onConfirm() {
            endLive();
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * 查询关注状态
     *
     * @param targetId 查询的用户Id
     */
    private void requestFollowStatus(String targetId) {
        // The answer arrives in followStatusListener, which was given to FollowPresenter in
        // parseIntent.
        followRequest.requestAnchorInfo(targetId);
    }

    /**
     * 打开结束页
     */
    private void openFinishPage() {
        // Extras read by LiveFinishActivity: from is always 0 here, and duration and playUrl hold
        // whatever the last callback set.
        Intent intent = new Intent();
        intent.setClass(LivePublisherActivity.this, LiveFinishActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("anchorUrl", anchorHeadPic);  // 头像
        intent.putExtra("anchorName", anchorName);
        intent.putExtra("anchorSign", roomTitle);
        intent.putExtra("anchorId", anchorId);
        intent.putExtra("anchorSex", anchorSex);
        intent.putExtra("nums", onlineNum);
        intent.putExtra("duration", duration);  // 直播时长
        intent.putExtra("playUrl", playUrl);
        intent.putExtra("liveStatus", followStatus);  // 关注状态
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("shareContent", shareContent);
        intent.putExtra("shareUrl", shareUrl);
        startActivity(intent);
        // Closing this page runs onDestroy, which stops the push and the refresh.
        finish();
    }

    /**
     * 开始5分钟计时，计时结束后自动结束直播
     */
    private void scheduleAutoEnd() {
        // timer is null after onDestroy, so nothing is scheduled then.
        if (timer != null) {
            if (idleCloseTask != null) {
                // 重新计时
                idleCloseTask.cancel();
            }
            // A cancelled TimerTask cannot be scheduled again, so each restart creates a new
            // AutoEndTask; 5 * 60 * 1000 is 300000 ms, which is five minutes.
            idleCloseTask = new AutoEndTask();
            timer.schedule(idleCloseTask, 5 * 60 * 1000);
        }
    }

    /**
     * 计时结束后，结束直播
     */
    class AutoEndTask extends TimerTask {
        @Override
        public void run() {
            endLive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With from 1, streaming begins on the second and later resumes, because firstResume
        // blocks the first one; with R.id.iv_sina it begins on every resume, the first included.
        if (fromSource == 1) {
            if (!firstResume) {
                // 开场动画，同时开始推流
                openAnimView.show();
                publisher.start(videoView, pushUrl);  // 开始推流
                requestFollowStatus(anchorId);
            }
        } else if (fromSource == R.id.iv_sina) {
            // 开场动画，同时开始推流
            openAnimView.show();
            publisher.start(videoView, pushUrl);  // 开始推流
            requestFollowStatus(anchorId);
        }
        firstResume = false;

        // 回到页面时取消自动结束任务
        if (idleCloseTask != null) {
            // Coming back within five minutes keeps the live running.
            idleCloseTask.cancel();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // 页面不可见时开始5分钟计时
        scheduleAutoEnd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (publisher != null) {
            // The push is stopped on the video view before the view itself is destroyed.
            publisher.stop(videoView);
        }
        if (videoView != null) {
            videoView.onDestroy();
        }

        if (openAnimView != null) {
            openAnimView.stopCountdown();
        }

        if (timer != null) {
            if (idleCloseTask != null) {
                idleCloseTask.cancel();
            }
            // Cancelling the Timer drops any queued task, and setting it to null makes later
            // scheduleAutoEnd calls do nothing.
            timer.cancel();
            timer = null;
        }

        if (uiHandler != null) {
            // A null token removes all messages, which ends the 10-second refresh.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * Sets duration as HH:MM:SS from two millisecond timestamps: the room's start and end times,
     * or, when rooms is null, startTime and now. A missing or empty end time means the live is
     * still running, so now is used, moved to one minute after the start if the clock reads
     * earlier than the start. If the start time fails to parse, both values stay 0 and the result
     * is 00:00:00.
     */
    private void updateDuration(LiveRoomInfo.Rooms rooms) {
        long startLong = 0;
        long endLong = 0;

        if (rooms == null) {  // 没有房间信息，用进入页面的时间计算
            startLong = startTime;
            endLong = System.currentTimeMillis();
        } else {  // 正常获取
            try {
                String startTime = rooms.getStarttime();  // 开始时间戳
                startLong = Long.parseLong(startTime);

                if (rooms.getEndtime() == null || rooms.getEndtime().equals("")) {  // 没有结束时间
                    endLong = System.currentTimeMillis();
                    if (endLong < startLong) {
                        endLong = startLong + 60 * 1000;
                    }
                } else {
                    String endTime = rooms.getEndtime();  // 结束时间
                    endLong = Long.parseLong(endTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: a span of 3724000 ms gives 3724 seconds, which is 1 hour, 3724 % 3600 / 60 = 2
        // minutes and 3724 % 60 = 4 seconds, so 01:02:04.
        int totalSeconds = (int) (endLong - startLong) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;

        duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public void showTopView() {
        topView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBottomView() {
        bottomView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateBottomState(boolean isFrontCamera) {
        if (isFrontCamera) {
            bottomView.showFlash();
        } else {
            bottomView.hideFlash();
        }
    }

    @Override
    public void onNetworkFailed() {
        // 网络中断
        MToast.showToast(this, R.string.net_connect_failed, Toast.LENGTH_SHORT);
        // With no room info, the duration runs from startTime to now.
        updateDuration(null);
        openFinishPage();
    }

    @Override
    public void onMultiPublish() {
        MToast.showToast(this, R.string.live_multi_publish, Toast.LENGTH_SHORT);
        // The room is looked up by key, and roomInfoListener opens the finish page whether the
        // lookup succeeds or fails.
        multiPublishRequest.loadRoom(roomKey, roomInfoListener);
    }

    private void showBeautyDialog() {
        // The dialog is built once and reused, so its listeners are wired only on the first open.
        if (beautyDialog == null) {
            BeautyDialog.Builder builder = new BeautyDialog.Builder(this);
            builder.setBeautyListener(beautyListener);
            builder.setQualityListener(cameraListener);
            beautyDialog = builder.build();
        }
        beautyDialog.show();
    }

    private void showShareDialog() {
        // The handler is built on the first open only; later opens reuse it, so the share title,
        // text, image and URL stay as they were when it was built.
        if (shareDialog == null) {
            shareDialog = new DefaultShareHandler(this, "176");
            ((ShareDialogHandler) shareDialog).setTitle(shareTitle);
            shareDialog.setSubTitle(shareContent);
            ((ShareDialogHandler) shareDialog).setText(shareContent);
            shareDialog.setImageUrl(anchorHeadPic);
            shareDialog.setShareTypeImage();
            shareDialog.setUrl(shareUrl);
            ((ShareDialogHandler) shareDialog).setFrom(2);

            shareDialog.setPopupTitle(null);
            shareDialog.setPopupContent(null);
            shareDialog.setReportEnabled(false);
        }
        shareDialog.showDialog();
    }

    private void showEndDialog() {
        if (endLiveDialog == null) {
            endLiveDialog = new EndLiveDialog(this);
            endLiveDialog.setListener(endLiveListener);
        }
        // The current popularity count is passed to the dialog each time it shows.
        endLiveDialog.show(onlineNum);
    }

    private void showVisiterDialog(LiveVisiterInfo.VisiterInfo visiterInfo) {
        if (visiterDialog == null) {
            VisiterDialog.Builder builder = new VisiterDialog.Builder(this);
            builder.setFollowClickListener(followClickListener);
            builder.setProfileClickListener(profileClickListener);
            visiterDialog = builder.build();
        }
        // The dialog opens with follow status 0. requestFollowStatus then fetches the real value,
        // and followStatusListener applies it if the dialog is still showing.
        visiterDialog.show(visiterInfo, 0);
        requestFollowStatus(visiterInfo.getAccid());  // 查询该用户关注状态
    }
}
