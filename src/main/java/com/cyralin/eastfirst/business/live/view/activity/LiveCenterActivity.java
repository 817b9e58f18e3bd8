/*
 * Shows the current account's own live profile: avatar, nickname, introduction, follow count and
 * fan count. It also links to starting a broadcast, the follow list, the fan list, history, and
 * profile editing. On create, the info cached in AccountManager is shown first and then
 * LiveCenterPresenter loads fresh data, which arrives through showCenterInfo or showLoadFailed.
 * onResume shows the cached info again, so the screen also refreshes each time it comes back to
 * the front. accid is taken from the shown info and passed on to the follow and fan screens.
 */
package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUserInfo;
import com.cyralin.eastfirst.business.live.network.LiveRoomNavigator;
import com.cyralin.eastfirst.business.live.presenter.LiveCenterPresenter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

/**
 * 直播中心：主播自己的资料，开播、关注、粉丝、直播记录、编辑资料入口
 */
public class LiveCenterActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private LinearLayout rootLayout;
    private ImageView headImage;
    private TextView nicknameText;
    private TextView introduceText;
    private TextView followCountText;
    private TextView fansCountText;

    private LiveCenterPresenter presenter;
    private String accid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses the day or night
        // style.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_live_center);
        AppUtils.setTranslucentStatusBar(this);
        initViews();
        // 先显示缓存的直播资料，再从服务器刷新
        showCenterInfo(AccountManager.getInstance(getApplicationContext()).getAnchorInfo());
        presenter = new LiveCenterPresenter(this);
        presenter.load();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showLeftImgBtn(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        titleBar.showTitelText(true);
        titleBar.setTitelText(getResources().getString(R.string.live_center_title));

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        headImage = (ImageView) findViewById(R.id.iv_head);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        followCountText = (TextView) findViewById(R.id.tv_follow_count);
        fansCountText = (TextView) findViewById(R.id.tv_fans_count);

        findViewById(R.id.layout_start_live).setOnClickListener(this);
        findViewById(R.id.layout_follow).setOnClickListener(this);
        findViewById(R.id.layout_fans).setOnClickListener(this);
        findViewById(R.id.layout_history).setOnClickListener(this);
        findViewById(R.id.layout_edit_info).setOnClickListener(this);

        // The background colour is set in code from the same night-mode flag, in addition to the
        // theme.
        if (BaseApplication.isNightMode) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_151515));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        }
    }

    /**
     * Null info, or info without userinfo, leaves the screen as it is. So a failed refresh does
     * not clear the cached data already shown.
     */
    public void showCenterInfo(LiveCenterInfo centerInfo) {
        if (centerInfo == null || centerInfo.getUserinfo() == null) {
            return;
        }
        LiveUserInfo userInfo = centerInfo.getUserinfo();
        // Until some info has been shown, accid stays null, and the follow and fan screens get a
        // null accid extra.
        accid = userInfo.getAccid();
        ImageLoader.loadImage(this, headImage, userInfo.getHeadpic(),
                BaseApplication.isNightMode ? R.drawable.live_default_avatar_night : R.drawable.live_default_avatar_day);
        nicknameText.setText(userInfo.getNickname());
        introduceText.setText(userInfo.getIntroduce());
        // followcnt fills the follow count and followedcnt fills the fan count.
        followCountText.setText(String.valueOf(userInfo.getFollowcnt()));
        fansCountText.setText(String.valueOf(userInfo.getFollowedcnt()));
    }

    public void showLoadFailed() {
        // Only a toast is shown; the data already on screen stays.
        MToast.showToast(this, getString(R.string.net_connect_failed), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_start_live) {
            // The value 8 is the same from value that LivePersonInfoActivity checks to go on into
            // the start-live flow after a save.
            LiveRoomNavigator.openLiveEntry(this, 8);
        } else if (id == R.id.layout_follow) {
            Intent intent = new Intent(this, LiveGuanZhuActivity.class);
            intent.putExtra("title", getResources().getString(R.string.live_guanzhu_list));
            intent.putExtra("accid", accid);
            intent.putExtra("from", true);
            startActivity(intent);
        } else if (id == R.id.layout_fans) {
            Intent intent = new Intent(this, LiveFansActivity.class);
            intent.putExtra("title", getResources().getString(R.string.live_my_fans_list));
            intent.putExtra("accid", accid);
            startActivity(intent);
        } else if (id == R.id.layout_history) {
            startActivity(new Intent(this, LiveHistoryActivity.class));
        } else if (id == R.id.layout_edit_info) {
            Intent intent = new Intent(this, LivePersonInfoActivity.class);
            // The profile editor gets the info cached in AccountManager, not the accid or text
            // shown here. With nothing cached, it opens with no extra and starts from an empty
            // LiveUserInfo.
            LiveCenterInfo centerInfo = AccountManager.getInstance(getApplicationContext()).getAnchorInfo();
            if (centerInfo != null && centerInfo.getUserinfo() != null) {
                intent.putExtra("liveCenterInfo", centerInfo.getUserinfo());
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the cached info again each time the screen returns. Whatever has been stored
        // since, for example after the loader or an edit updates it, then appears without a
        // reload. On first start, this shows the same data that onCreate has just shown.
        showCenterInfo(AccountManager.getInstance(getApplicationContext()).getAnchorInfo());
    }
}
