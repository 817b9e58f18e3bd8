/*
 * Shows an anchor's profile page. onCreate sets the day or night theme, reads the "accid" extra
 * and builds the views inside an XScrollView. It then asks AnchorInfoPresenter for the profile and
 * LiveHistoryPresenter for the room history. The activity is the view for both presenters: their
 * callbacks fill the header, switch the follow icon in the title bar, and append to the rooms list
 * behind the PlaybackListAdapter grid. Two tabs switch between the profile content and that grid,
 * and whether the profile content is gone decides if a load shows the grid or the empty text.
 * Following requires login; otherwise LoginActivity starts with request code 0 and the profile is
 * reloaded when it returns.
 */
package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.presenter.AnchorInfoPresenter;
import com.cyralin.eastfirst.business.live.presentation.LiveHistoryPresenter;
import com.cyralin.eastfirst.business.live.adapter.PlaybackListAdapter;
import com.cyralin.eastfirst.business.live.data.model.LiveAnchorInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveHistoryInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUserInfo;
import com.cyralin.eastfirst.business.live.view.AnchorInfoView;
import com.cyralin.eastfirst.business.live.view.LiveHistoryView;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.OtherGridView;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.common.view.widget.xlistview.XScrollView;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastfirst.utils.ActivityTracker;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主播个人信息页
 */
public class LiveAnchorInfoActivity extends BaseActivity implements AnchorInfoView, LiveHistoryView {

    /**
     * Read from the "accid" extra. It is used for both presenter requests and passed to the follow
     * and fans list pages. It is also compared with the logged-in account to hide the follow
     * button on one's own profile.
     */
    private String accountId; // 主播用户id
    /**
     * Set only in onAnchorInfoLoaded. A follow status of "1" means followed, and onFollowToggled
     * flips it locally between "1" and "0".
     */
    private LiveUserInfo userInfo; // 当前主播用户信息

    private AnchorInfoPresenter anchorPresenter;
    private LiveHistoryPresenter historyPresenter;
    private WProgressDialogWithNoBg progressDialog; // 加载框

    private TitleBar titleBar; // 自定义的标题栏
    private LinearLayout rootLayout; // 根容器
    private XScrollView scrollView; // 滑动容器
    private LinearLayout topLayout; // 个人数据布局
    private LinearLayout bottomLayout; // 直播记录标题栏布局
    private LinearLayout zhuyeContent; // 主页内容容器

    private View spaceView; // 分隔空白
    private View zhuyeLine; // 选中表示主页的分隔线
    private View zhiboLine; // 选中表示直播的分隔线
    private ImageView avatarView; // 用户头像view
    private ImageView liveGifView; // 直播中动画view
    private TextView nicknameView; // 用户昵称view
    private TextView headerSignView; // 头部个人签名view
    private TextView signView; // 第一行个人签名view
    private TextView followCountView; // 关注数量view
    private TextView fansCountView; // 粉丝数量view
    private TextView ageView; // 年龄view
    private RelativeLayout zhuyeLayout; // 主页标题布局
    private RelativeLayout zhiboLayout; // 直播标题布局
    private OtherGridView gridView; // 主播所有视频的展示控件
    private TextView emptyView; // 无数据页

    private PlaybackListAdapter roomAdapter; // 数据适配器
    /**
     * Handed to roomAdapter in initViews. Code here only changes it in place (addAll and
     * reordering) and then calls notifyDataSetChanged.
     */
    private List<LiveRoomInfo.Rooms> rooms = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, or the inflated views keep the default
        // theme. When BaseApplication.isNightMode is true, the night variants are used throughout
        // this page.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }

        setContentView(R.layout.activity_live_anchor_info);
        AppUtils.setTranslucentStatusBar(this);
        // Paired with ActivityTracker.detach in onDestroy.
        ActivityTracker.attach(this, 0);
        initIntentData();
        initViews();
        // Both requests are sent after initViews because their callbacks write into the views
        // found there.
        anchorPresenter = new AnchorInfoPresenter(this);
        anchorPresenter.requestAnchorInfo(accountId);
        historyPresenter = new LiveHistoryPresenter(this);
        historyPresenter.loadHistory(1, accountId, false);
    }

    /**
     * Without an Intent the page finishes and accountId stays null.
     */
    private void initIntentData() {
        if (getIntent() == null) {
            finish();
        } else {
            accountId = getIntent().getStringExtra("accid");
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showLeftImgBtn(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        // A follow status of "1" sends "cancel" and anything else sends "follow"; the outcome
        // arrives in onFollowToggled or onFollowFailed. When logged out, LoginActivity opens with
        // request code 0, which onActivityResult uses to reload the profile.
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                ClickLog.report("187", null);
                if (AccountManager.getInstance(LiveAnchorInfoActivity.this).isOnLine()) {
                    if ("1".equals(userInfo.getFollowstatus())) {
                        anchorPresenter.follow("cancel", userInfo.getAccid());
                    } else {
                        anchorPresenter.follow("follow", userInfo.getAccid());
                    }
                } else {
                    Intent intent = new Intent(LiveAnchorInfoActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });

        // The second left button appears only when ActivityStack counts more than two activities.
        if (ActivityStack.getInstance().getActivityCount() > 2) {
            titleBar.showLeftSecondBtn(true);
        }
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        initTitleBar();
        scrollView = (XScrollView) findViewById(R.id.scrollView);
        // Pull refresh, pull load and auto load all start off. Pull load is turned on only by the
        // live tab, once at least 20 rooms are held.
        scrollView.setPullRefreshEnable(false);
        scrollView.setPullLoadEnable(false);
        scrollView.setAutoLoadEnable(false);
        // The content layout is inflated without a parent and handed to scrollView.setView, so
        // every subview is looked up on contentView rather than on the activity.
        View contentView = LayoutInflater.from(this).inflate(R.layout.scrollview_live_anchor_info, null);
        avatarView = (ImageView) contentView.findViewById(R.id.iv_avatar);
        nicknameView = (TextView) contentView.findViewById(R.id.tv_nickname);
        headerSignView = (TextView) contentView.findViewById(R.id.tv_header_sign);
        followCountView = (TextView) contentView.findViewById(R.id.tv_follow);
        fansCountView = (TextView) contentView.findViewById(R.id.tv_fans);
        ageView = (TextView) contentView.findViewById(R.id.tv_age);
        signView = (TextView) contentView.findViewById(R.id.tv_sign);
        emptyView = (TextView) contentView.findViewById(R.id.tv_empty);
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.bottom_layout);
        topLayout = (LinearLayout) contentView.findViewById(R.id.top_layout);
        spaceView = contentView.findViewById(R.id.view_space);
        zhuyeLine = contentView.findViewById(R.id.view_line_zhuye);
        zhiboLine = contentView.findViewById(R.id.view_line_zhibo);
        liveGifView = (ImageView) contentView.findViewById(R.id.iv_live_gif);
        zhuyeLayout = (RelativeLayout) contentView.findViewById(R.id.layout_zhuye);
        zhiboLayout = (RelativeLayout) contentView.findViewById(R.id.layout_zhibo);
        zhuyeContent = (LinearLayout) contentView.findViewById(R.id.layout_content_zhuye);
        gridView = (OtherGridView) contentView.findViewById(R.id.gridView);
        roomAdapter = new PlaybackListAdapter(this, rooms);
        gridView.setAdapter(roomAdapter);
        scrollView.setView(contentView);
        // Must run after initTitleBar, since it sets the title bar's right icon.
        applyThemeColors();
        bindListeners();

    }

    /**
     * 应用主题的颜色
     */
    private void applyThemeColors() {
        // The icon set here is the not-followed one; updateFollowButton replaces it once the
        // profile arrives.
        if (BaseApplication.isNightMode) {
            titleBar.setRightImgBtn(R.drawable.live_zhubo_guanzhu_night);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_151515));
            spaceView.setBackgroundColor(getResources().getColor(R.color.color_151515));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.color_212121));
        } else {
            titleBar.setRightImgBtn(R.drawable.live_zhubo_guanzhu);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            spaceView.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

    }

    private void bindListeners() {

        followCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LiveAnchorInfoActivity.this, LiveGuanZhuActivity.class);
                intent.putExtra("title", getResources().getString(R.string.live_guanzhu_list));
                intent.putExtra("accid", accountId);
                intent.putExtra("from", false);
                startActivity(intent);
            }
        });
        fansCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LiveAnchorInfoActivity.this, LiveFansActivity.class);
                intent.putExtra("title", getResources().getString(R.string.live_my_fans_list));
                intent.putExtra("accid", accountId);
                startActivity(intent);
            }
        });
        // The profile tab shows the profile content, hides both the grid and the empty text, and
        // turns pull loading off.
        zhuyeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhuyeLine.setVisibility(View.VISIBLE);
                zhiboLine.setVisibility(View.GONE);
                zhuyeContent.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                scrollView.setPullLoadEnable(false);
            }
        });
        zhiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhuyeLine.setVisibility(View.GONE);
                zhiboLine.setVisibility(View.VISIBLE);
                zhuyeContent.setVisibility(View.GONE);
                // Pull loading is enabled only when rooms holds 20 or more items. With 19 rooms it
                // stays off; with 20 it turns on.
                if (rooms.size() < 20) {
                    scrollView.setPullLoadEnable(false);
                } else {
                    scrollView.setPullLoadEnable(true);
                }
                // The grid-or-empty choice and the scroll reset are posted to the current thread's
                // message queue, so they run after this click handler returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rooms.size() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            gridView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        scrollView.scrollTo(0, 0);
                    }
                });
            }
        });
        scrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Results arrive in onHistoryLoaded or onLoadFailed, and both stop the load-more
                // footer.
                historyPresenter.loadHistory(1, accountId, false);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rooms directly. This matches the grid because
                // moveLiveRoomsToTop reorders rooms before notifyDataSetChanged.
                LiveRoomInfo.Rooms roomInfo = rooms.get(position);
                // A room that fails checkValid shows an error toast instead of opening the player.
                if (roomInfo.checkValid()) {
                    Intent intent = new Intent(LiveAnchorInfoActivity.this, LivePlayerActivity.class);
                    intent.putExtra("room", roomInfo);
                    startActivity(intent);
                } else {
                    MToast.showToast(LiveAnchorInfoActivity.this, R.string.live_video_error, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * A status of "1" selects the cancel icon and any other status selects the follow icon, each
     * in its day or night variant.
     */
    private void updateFollowButton() {
        if ("1".equals(userInfo.getFollowstatus())) {
            if (BaseApplication.isNightMode) {
                titleBar.setRightImgBtn(R.drawable.live_zhubo_cancel_night);
            } else {
                titleBar.setRightImgBtn(R.drawable.live_zhubo_cancel);
            }
        } else {
            if (BaseApplication.isNightMode) {
                titleBar.setRightImgBtn(R.drawable.live_zhubo_guanzhu_night);
            } else {
                titleBar.setRightImgBtn(R.drawable.live_zhubo_guanzhu);
            }
        }
    }

    /**
     * A room counts as live when its livestatus is "0". The first match ends the scan and shows
     * the animated GIF; nothing here hides it again.
     */
    private void showLiveAnimation() {
        boolean isAnchorLiving = false;
        for (LiveRoomInfo.Rooms roomInfo : rooms) {
            if ("0".equals(roomInfo.getLivestatus())) {
                isAnchorLiving = true;
                break;
            }
        }
        if (isAnchorLiving) {
            ImageLoader.loadGif(this, liveGifView, R.drawable.live_anim);
            liveGifView.setVisibility(View.VISIBLE);
        }
    }

    // 移动直播中的视频回顶部
    private void moveLiveRoomsToTop() {
        // Collects the live rooms, removes them, and reinserts them at index 0, keeping the
        // relative order within each group. For example, [A ended, B live, C ended, D live]
        // becomes [B, D, A, C].
        List<LiveRoomInfo.Rooms> livingRoomList = new ArrayList<>();
        for (LiveRoomInfo.Rooms room : rooms) {
            if ("0".equals(room.getLivestatus())) {
                livingRoomList.add(room);
            }
        }
        if (livingRoomList.size() > 0) {
            rooms.removeAll(livingRoomList);
            rooms.addAll(0, livingRoomList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.detach(this);
    }

    @Override
    public void showLoading() {
        // The dialog is created once, on first use, and reused for later loads.
        if (progressDialog == null) {
            progressDialog = WProgressDialogWithNoBg.createDialog(this);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showLoadFailed() {

    }

    /**
     * Flips the status locally instead of refetching. "1" becomes "0" with the cancel-success
     * toast; anything else becomes "1" with the follow-success toast. The icon is then refreshed.
     */
    @Override
    public void onFollowToggled() {
        if ("1".equals(userInfo.getFollowstatus())) {
            AppUtils.showToast(getResources().getString(R.string.live_cancel_success));
            userInfo.setFollowstatus("0");
        } else {
            AppUtils.showToast(getResources().getString(R.string.live_follow_success));
            userInfo.setFollowstatus("1");
        }
        updateFollowButton();
    }

    /**
     * The status is not changed on failure, so its current value tells which action failed: "1"
     * means a cancel failed.
     */
    @Override
    public void onFollowFailed() {
        if ("1".equals(userInfo.getFollowstatus())) {
            AppUtils.showToast(getResources().getString(R.string.live_cancel_failure));
        } else {
            AppUtils.showToast(getResources().getString(R.string.live_follow_failure));
        }
    }

    @Override
    public void onHistoryLoaded(LiveHistoryInfo historyInfo) {
        // Called first so the load-more footer resets on every result, including empty ones.
        scrollView.stopLoadMore();
        // Null or empty data shows the empty text only when no rooms are loaded yet and the live
        // tab is active; rooms already loaded stay.
        if (historyInfo == null || historyInfo.getData() == null || historyInfo.getData().size() == 0) {
            if (rooms.size() == 0 && zhuyeContent.getVisibility() == View.GONE) {
                gridView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // New rooms are appended and the whole list is reordered, so live rooms from every loaded
        // page come first.
        rooms.addAll(historyInfo.getData());
        moveLiveRoomsToTop();
        roomAdapter.notifyDataSetChanged();
        showLiveAnimation();
        // The grid is shown only while the live tab is active (profile content gone).
        if (zhuyeContent.getVisibility() == View.GONE) {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFailed() {
        scrollView.stopLoadMore();
        if (rooms.size() == 0 && zhuyeContent.getVisibility() == View.GONE) {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnchorInfoLoaded(LiveAnchorInfo anchorInfo) {
        // On null data only a toast is shown and scrollView is not made visible here.
        if (anchorInfo == null || anchorInfo.getUserinfo() == null) {
            AppUtils.showToast(getResources().getString(R.string.live_data_error));
            return;
        }
        scrollView.setVisibility(View.VISIBLE);
        if (AccountManager.getInstance(this).isOnLine()) {
            // When logged in, the follow button is hidden if accountId equals the logged-in
            // account id. Logged-out users always see it, and tapping it leads to login.
            titleBar.showRightImgBtn(!accountId.equals(AccountManager.getInstance(this).getAccid()));
        } else {
            titleBar.showRightImgBtn(true);
        }
        userInfo = anchorInfo.getUserinfo();
        if (BaseApplication.isNightMode) {
            ImageLoader.loadWithPlaceholder(this, avatarView, userInfo.getHeadpic(), R.drawable.live_default_avatar_night);
        } else {
            ImageLoader.loadWithPlaceholder(this, avatarView, userInfo.getHeadpic(), R.drawable.live_default_avatar_day);
        }
        updateFollowButton();
        // An empty nickname shows the app name string followed by the user string.
        if (TextUtils.isEmpty(userInfo.getNickname())) {
            nicknameView.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.live_user));
        } else {
            nicknameView.setText(userInfo.getNickname());
        }
        if (TextUtils.isEmpty(userInfo.getIntroduce())) {
            headerSignView.setText(getResources().getString(R.string.live_write_sign));
            signView.setText(getResources().getString(R.string.live_write_sign));
        } else {
            headerSignView.setText(userInfo.getIntroduce());
            signView.setText(userInfo.getIntroduce());
        }
        // The value is parsed as yyyyMMdd, and the age shown is the current year minus the birth
        // year, ignoring month and day. On a ParseException the age view keeps its previous text.
        if (TextUtils.isEmpty(userInfo.getAge())) {
            ageView.setText(getResources().getString(R.string.live_secret));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Calendar bir = Calendar.getInstance();
            try {
                bir.setTime(sdf.parse(userInfo.getAge()));
                int age = Calendar.getInstance().get(Calendar.YEAR) - bir.get(Calendar.YEAR);
                ageView.setText(age + "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Sex "1" puts the man icon right of the nickname and "2" the woman icon; any other value
        // leaves the nickname's drawables unchanged.
        if ("1".equals(userInfo.getSex())) {
            if (BaseApplication.isNightMode) {
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.man_night), null);
            } else {
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.man_day), null);
            }
        } else if ("2".equals(userInfo.getSex())) {
            if (BaseApplication.isNightMode) {
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.women_night), null);
            } else {
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.women_day), null);
            }
        }
        // Each count is shown after its label string and a single space.
        followCountView.setText(getResources().getString(R.string.live_follow) + " " + userInfo.getFollowcnt());
        fansCountView.setText(getResources().getString(R.string.live_fans) + " " + userInfo.getFollowedcnt());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is only used for the login launch. Reloading the profile refreshes the
        // follow status and the right button's visibility, whatever resultCode is.
        if (requestCode == 0) {
            anchorPresenter.requestAnchorInfo(accountId);
        }
    }
}
